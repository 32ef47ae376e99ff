/*
 * Positive-button callback for the dialog helper that takes no action.
 */
package com.prinenor.indeemo.screens.editMoment

import com.prinenor.indeemo.util.MaterialDialogHelper

class EditMomentFragmentNoTagsErrorCallBack : MaterialDialogHelper.MaterialDialogHelperPositiveCallBack {
    override fun callingBack() {
    }
}
