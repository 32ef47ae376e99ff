/*
 * Positive-button callback for the dialog helper that does nothing when it is invoked.
 */
package com.prinenor.indeemo.screens.editMoment

import com.prinenor.indeemo.util.MaterialDialogHelper

class EditMomentFragmentInitListenersPositiveCallBack : MaterialDialogHelper.MaterialDialogHelperPositiveCallBack {
    override fun callingBack() {
    }
}
