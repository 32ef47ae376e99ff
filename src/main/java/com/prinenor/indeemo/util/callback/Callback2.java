/*
 * Generic callback that receives two typed arguments and returns nothing.
 */
package com.prinenor.indeemo.util.callback;

public interface Callback2<T1, T2> {
    void call(T1 first, T2 second);
}
