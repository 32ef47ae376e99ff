/*
 * Shared string constants naming the broadcast actions for screen recording permission, permission
 * requests and recording errors, along with the keys used to carry their data; senders and
 * receivers must use identical values to match.
 */
package com.prinenor.indeemo.screenrecording.domainlayer

object BroadcastActions {

    const val ACTION_SCREEN_RECORDING_PERMISSION = "indeemo.action.screenrecordingpermission"
    const val KEY_PERMISSION_RESULT = "indeemo.key.permissionresult"
    const val ACTION_SCREEN_RECORDING_PERMISSION_REQUEST =
        "indeemo.action.screenrecordingpermissionrequest"
    const val KEY_ACTION = "indeemo.key.action"
    const val ACTION_SCREEN_RECORDING_ERROR = "indeemo.action.screenrecordingerror"
    const val KEY_ERROR_DESCRIPTION = "indeemo.key.errordescription"
}
