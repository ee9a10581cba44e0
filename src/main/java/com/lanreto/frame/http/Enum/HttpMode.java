/*
 * Five request modes, each an enum constant with no fields or methods.
 */
package com.lanreto.frame.http.Enum;

public enum HttpMode {
    GET, POST, POSTJSON, POSTFILE, DOWNLOAD
}
