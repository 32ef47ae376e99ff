/*
 * Callback interface with no arguments and no return value.
 */
package com.prinenor.indeemo.util.callback;

public interface Callback0 {
    void call();
}
