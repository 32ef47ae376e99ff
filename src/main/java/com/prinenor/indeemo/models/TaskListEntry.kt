/*
 * An ORMLite-mapped task row, handled by TasklistDao, holding counts, progress, a name, response
 * texts and start and end times. Only the non-localized required responses can be set from
 * outside. Two entries are equal when their ids match, and each id also names a local HTML
 * description file.
 */
package com.prinenor.indeemo.models

import com.prinenor.indeemo.dao.TasklistDao
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(daoClass = TasklistDao::class)
class TaskListEntry : Serializable {
    @DatabaseField(id = true)
    var id = 0
        private set

    @DatabaseField
    var sequence = 0
        private set

    @DatabaseField
    var photo = 0
        private set

    @DatabaseField
    var video = 0
        private set

    @DatabaseField
    var note = 0
        private set

    @DatabaseField
    var complete_percentage = 0
        private set

    @DatabaseField
    var task_name: String? = null
        private set

    @DatabaseField
    var required_responses: String? = null
        private set

    @DatabaseField
    var non_localized_required_responses: String? = null

    /**
     * Has no DatabaseField annotation, so ORMLite neither stores nor loads it.
     */
    var description: String? = null
        private set

    @DatabaseField
    var task_start_time: String? = null
        private set

    @DatabaseField
    var task_end_time: String? = null
        private set

    fun getNativeTaskDescriptionHTMLFilename(): String {
        // For id 42 this gives nativeTaskDescription-v1-42.html.
        return "nativeTaskDescription-v1-" + id + ".html"
    }

    override fun hashCode(): Int {
        return (id xor (id ushr 32)) + 37
    }

    override fun equals(compareTaskListEntry: Any?): Boolean {
        return compareTaskListEntry != null && compareTaskListEntry is TaskListEntry && id == compareTaskListEntry.id
    }
}
