/*
 * Three-state consent value, in which NONE is a separate state from the NO answer.
 */
package com.prinenor.indeemo.enums;

public enum OptInConsent {
    NONE,
    YES,
    NO;
}
