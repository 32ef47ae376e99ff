/*
 * Binds a list of Entry objects to rows that show each entry's date and subject. getCount and
 * getItem only delegate to ArrayAdapter.
 */
package com.prinenor.indeemo.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.prinenor.indeemo.R
import com.prinenor.indeemo.models.Entry

class EntriesForTaskAdapter(context: Context, layoutResource: Int, values: List<Entry>) :
    ArrayAdapter<Entry>(context, layoutResource, values) {

    override fun getCount(): Int {
        return super.getCount()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var viewGroup = convertView
        // A recycled row is reused as is. A new row is inflated only when none is passed, and it
        // is not attached to parent because the list view attaches it itself.
        if (null == viewGroup) {
            viewGroup =
                LayoutInflater.from(context).inflate(R.layout.entry_for_task_item, parent, false)
        }

        // A null item leaves both texts null.
        viewGroup!!.findViewById<TextView>(R.id.textView1).text = getItem(position)?.date

        viewGroup.findViewById<TextView>(R.id.textView2).text =
            getItem(position)?.subject

        return viewGroup
    }


    override fun getItem(position: Int): Entry? {
        return super.getItem(position)
    }
}
