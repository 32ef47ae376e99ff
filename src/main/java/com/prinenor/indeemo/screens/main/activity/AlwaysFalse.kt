package com.prinenor.indeemo.screens.main.activity

/**
 * Function that takes no parameters and always returns false.
 */
object AlwaysFalse : () -> Boolean {
    /**
     * Stateless singleton, so one instance can serve wherever a () -> Boolean is expected.
     */
    override fun invoke(): Boolean {
        return false
    }
}
