/*
 * Folder-list action that shows the videocam icon with the take-video label, both fixed at
 * construction.
 */
package com.prinenor.indeemo.gallery;

import com.prinenor.indeemo.R;

public class VideoActionItem extends FolderListActionItem {

    public VideoActionItem() {
        super(R.drawable.ic_videocam_action_icon, R.string.lab_take_video);
    }
}
