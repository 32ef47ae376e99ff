package com.prinenor.indeemo.gallery;

/**
 * A folder in a remote (Dropbox) listing. It is not selectable; its path and parent are set by
 * the loader.
 */
public class FolderGalleryItem extends ChildGalleryItem {

    @Override
    public GalleryItemType getGalleryItemType() {
        return GalleryItemType.FOLDER;
    }
}
