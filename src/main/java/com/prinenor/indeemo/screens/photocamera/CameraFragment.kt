/*
 * Declares two shared string constants, named as keys for a key-event action and its extra.
 */
package com.prinenor.indeemo.screens.photocamera

const val KEY_EVENT_ACTION = "key_event_action"

const val KEY_EVENT_EXTRA = "key_event_extra"
