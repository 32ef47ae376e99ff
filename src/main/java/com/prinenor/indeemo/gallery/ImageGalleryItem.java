/*
 * Selectable gallery entry for an image file; it passes the selection state and path to the parent
 * and reports the IMAGE type.
 */
package com.prinenor.indeemo.gallery;

public class ImageGalleryItem extends SelectableGalleryItem {

    public ImageGalleryItem(boolean selected, String filePath) {
        super(selected, filePath);
    }

    @Override
    public GalleryItemType getGalleryItemType() {
        return GalleryItemType.IMAGE;
    }
}
