/*
 * Applies a rating index picked in a dialog to the fragment's level and value, then refreshes the
 * ratings container and titles.
 */
package com.prinenor.indeemo.screens.editMoment

import com.prinenor.indeemo.R
import com.prinenor.indeemo.util.MaterialDialogHelper

class EditMomentFragmentRatingIndexCallBack (var fragment: EditMomentFragment, var ratingItems: ArrayList<String>) : MaterialDialogHelper.MaterialDialogHelperIndexInputCallBack {

    override fun callingBack(index: Int) {
        // The rating level is the selected position shifted down by two
        fragment.ratingLevel = index - 2
        // The index is used without a bounds check, so it must lie within ratingItems.
        fragment.ratingValue = ratingItems[index]
        fragment.buttonRatings?.contentDescription = fragment.ratingValue
        fragment.ratingsContainers?.setBackgroundColor(fragment.resources.getColor(R.color.background_alpha, fragment.requireActivity().theme))
        fragment.updateToolTitles()
    }
}
