/*
 * Drives a single-choice list of rating rows, each with a label, an optional emoji icon and a
 * radio button. Rows are drawn in reverse: with five labels, position 0 shows index 4 (HAPPY) and
 * position 4 shows index 0 (BAD). currentSelection holds a label index, not a position. Tapping a
 * row or its radio button stores that index and rebinds every row through notifyDataSetChanged, so
 * only one row stays checked. Callers set the labels with setRatingItems and may preset or read
 * the selection.
 */
package com.prinenor.indeemo.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp

class MomentEmojiListAdapter : RecyclerView.Adapter<MomentEmojiListAdapter.MomentEmojiViewHolder>() {
    private var ratingItems: List<CharSequence>? = null
    /**
     * -1 means nothing is selected.
     */
    private var currentSelection: Int = -1

    fun setupCurrentSelection(selection: Int) {
        currentSelection = selection
        notifyDataSetChanged()
    }

    fun getCurrentSelectionIndex(): Int {
        // Any negative selection is reported as -1.
        return if (currentSelection >= 0) currentSelection else -1
    }

    internal fun setRatingItems(ratingItems: List<CharSequence>) {
        this.ratingItems = ratingItems

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MomentEmojiViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.emoji_list_row, parent, false)

        return MomentEmojiViewHolder(view)
    }

    override fun onBindViewHolder(holder: MomentEmojiViewHolder, position: Int) {
        // Items are shown in reverse order
        val index = itemCount - position - 1

        ratingItems?.let { holder.title.text = it[index] }

        // The emoji preference is read on every bind, so a change appears after the next rebind.
        if (TweekabooApp.getInstance().sharedPreferencesManager.isEmojiEnabled(TweekabooApp.getContext())) {
            holder.iconImage.visibility = View.VISIBLE
        } else {
            holder.iconImage.visibility = View.GONE
        }

        val selected = index == currentSelection

        // Only indices 0 to 4 get an icon and a description. Each description gives the selection
        // state, then the face name, then the label.
        if (index == RatingValue.BAD.index) {
            holder.iconImage.setImageResource(R.drawable.ic_emoji_angry)
            ratingItems?.let {
                holder.itemView.contentDescription =
                    "${if (!selected) "Not Selected" else "Selected"}Emoji Angry Face ${it[index]}"
            }
        } else if (index == RatingValue.SAD.index) {
            holder.iconImage.setImageResource(R.drawable.ic_emoji_sad)
            ratingItems?.let {
                holder.itemView.contentDescription =
                    "${if (!selected) "Not Selected" else "Selected"}Emoji Frowning Face ${it[index]}"
            }
        } else if (index == RatingValue.NORMAL.index) {
            holder.iconImage.setImageResource(R.drawable.ic_emoji_normal)
            ratingItems?.let {
                holder.itemView.contentDescription =
                    "${if (!selected) "Not Selected" else "Selected"}Emoji Neutral Face ${it[index]}"
            }
        } else if (index == RatingValue.GOOD.index) {
            holder.iconImage.setImageResource(R.drawable.ic_emoji_good)
            ratingItems?.let {
                holder.itemView.contentDescription =
                    "${if (!selected) "Not Selected" else "Selected"}Emoji Slightly Smiling Face ${it[index]}"
            }
        } else if (index == RatingValue.HAPPY.index) {
            holder.iconImage.setImageResource(R.drawable.ic_emoji_happy)
            ratingItems?.let {
                holder.itemView.contentDescription =
                    "${if (!selected) "Not Selected" else "Selected"}Emoji Grinning Face ${it[index]}"
            }
        }

        // Both the activated state and the radio check are set on every bind because recycled
        // holders still carry the previous row's state.
        holder.itemView.isActivated = selected
        holder.radioButton.isChecked = selected
        holder.radioButton.setOnClickListener { setupCurrentSelection(index) }
        holder.itemView.setOnClickListener { setupCurrentSelection(index) }

        // Sent on each bind of the selected row, so screen readers announce it after every
        // selection change.
        if (currentSelection == index) {
            holder.itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }

    override fun getItemCount(): Int {
        return ratingItems?.size ?: 0
    }

    inner class MomentEmojiViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById<View>(R.id.title) as TextView
        var radioButton: RadioButton = view.findViewById<View>(R.id.radioButton) as RadioButton
        var iconImage: ImageView = view.findViewById<View>(R.id.icon) as ImageView
    }
}
