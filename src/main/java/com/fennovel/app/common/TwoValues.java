/*
 * Mutable generic pair whose two public fields are read and written directly.
 */
package com.fennovel.app.common;

public class TwoValues<F,S> {

    public F mFirst;

    public S mSecond;

    public TwoValues() {

    }

    public TwoValues(F f,S s) {
        mFirst = f;
        mSecond = s;
    }

}
