/*
 * Folder-list action that shows the photo action icon with the take-photo label, both fixed at
 * construction.
 */
package com.prinenor.indeemo.gallery;

import com.prinenor.indeemo.R;

public class PhotoActionItem extends FolderListActionItem {

    public PhotoActionItem() {
        super(R.drawable.ic_photo_action_icons, R.string.lab_take_photo);
    }
}
