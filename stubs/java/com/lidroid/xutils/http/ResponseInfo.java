// Replacement for xUtils 2's ResponseInfo: what onSuccess of a finished request receives (its callers
// read nothing from it).
package com.lidroid.xutils.http;

/**
 * No result field, unlike xUtils 2's, whose result holds the downloaded File.
 */
public class ResponseInfo<T> {
}
