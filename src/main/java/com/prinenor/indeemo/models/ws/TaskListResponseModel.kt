/*
 * Holds a response's nullable integer code and its TaskListData payload, both read-only outside.
 */
package com.prinenor.indeemo.models.ws

import java.io.Serializable

/**
 * Related to

TaskLists response
 */
class TaskListResponseModel : Serializable {
    var code: Int? = null
        private set
    var data: TaskListData? = null
        private set
}
