/*
 * Selectable gallery entry for a video file; it passes the selection state and path to the parent
 * and reports the VIDEO type.
 */
package com.prinenor.indeemo.gallery;

public class VideoGalleryItem extends SelectableGalleryItem {

    public VideoGalleryItem(boolean selected, String filePath) {
        super(selected, filePath);
    }

    @Override
    public GalleryItemType getGalleryItemType() {
        return GalleryItemType.VIDEO;
    }
}
