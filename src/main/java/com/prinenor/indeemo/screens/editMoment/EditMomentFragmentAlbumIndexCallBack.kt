/*
 * Handles the index picked in an album dialog by clearing the entry's tags, storing the chosen
 * album's id as the single tag, and then recording the index and refreshing the tag container and
 * titles.
 */
package com.prinenor.indeemo.screens.editMoment

import com.prinenor.indeemo.R
import com.prinenor.indeemo.models.Album
import com.prinenor.indeemo.util.MaterialDialogHelper

class EditMomentFragmentAlbumIndexCallBack (var fragment: EditMomentFragment, var albums: MutableList<Album>) : MaterialDialogHelper.MaterialDialogHelperIndexInputCallBack {

    override fun callingBack(index: Int) {
        // The tags are cleared before the -1 check, so a -1 index still leaves the entry untagged.
        fragment.entry?.tags?.clear()
        if (index == -1) {
            return
        }
        // The tags were just cleared, so the count-based key works out to "0".
        fragment.entry?.let {
            val albumList = albums
            // The selected album is stored under the current tag count as key
            it.tags[it.tags.size.toString()] = albumList[index].id
        }
        fragment.currentAlbum = index
        fragment.tagsContainers?.setBackgroundColor(fragment.resources.getColor(R.color.background_alpha, fragment.requireActivity().theme))
        fragment.updateToolTitles()
    }
}
