/*
 * Kinds of gallery entry; the image and video item classes report IMAGE and VIDEO.
 */
package com.prinenor.indeemo.gallery;

public enum GalleryItemType {
    FOLDER, IMAGE, VIDEO
}
