package com.prinenor.indeemo.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical linear layout manager for lists whose RecyclerView is wrap_content: the list is
 * measured around the rows it lays out, so its height follows the number of rows.
 */
class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun isAutoMeasureEnabled(): Boolean = true
}
