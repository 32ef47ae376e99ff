package com.prinenor.indeemo.manager

class AnalyticsManager {

    companion object {
        /**
         * lazy is synchronized by default, so concurrent first use still creates one instance.
         */
        val instance: AnalyticsManager by lazy { AnalyticsManager() }
    }

    fun send(contentName: String, contentType: String, contentId: String) {
        // No-op: events are not reported anywhere.
    }


}
