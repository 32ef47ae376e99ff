/*
 * Holds the task-list part of a response: intro, completion, notice and tips texts, a type code,
 * an uploaded count kept as text, and the task entries. Its companion gives fixed local HTML
 * filenames for those texts and the integer type codes 1 to 3.
 */
package com.prinenor.indeemo.models.ws

import com.prinenor.indeemo.models.TaskListEntry
import java.io.Serializable

class TaskListData : Serializable {
    var notice_tips: String? = null
        private set
    var tasklist_intro: String? = null
        private set
    var tasklist_complete_msg: String? = null
        private set
    var notice_tips_ps: String? = null
        private set
    var type = 0
        private set
    var uploaded_num: String? = null
        private set
    var tasklist_tips: String? = null
        private set
    /**
     * The only field here with a public setter; it stays null until assigned.
     */
    var tasks: List<TaskListEntry>? = null

// Filenames
    companion object {
        const val NativeTaskListIntroHTMLFilename = "nativeTaskListIntro.html"
        const val NativeTaskListCompletionMsgHTMLFilename = "nativeTaskListCompletionMsg.html"
        const val NativeTaskListNoticeHTMLFilename = "nativeTaskListNotice.html"
        const val NativeTaskListNoticePSHTMLFilename = "nativeTaskListNoticePS.html"
        const val NativeTaskListTipsHTMLFilename = "nativeTaskListTips.html"

        // Types
        const val NativeTaskListTypeAllAtOnce = 1
        const val NativeTaskListTypeScheduled = 2
        const val NativeTaskListTypeSequential = 3
    }
}
