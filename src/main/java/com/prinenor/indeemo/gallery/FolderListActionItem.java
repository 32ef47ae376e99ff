/*
 * Abstract folder-list entry that pairs a drawable thumbnail id, held by the parent class, with a
 * string label resource id; subclasses supply both ids.
 */
package com.prinenor.indeemo.gallery;

public abstract class FolderListActionItem extends FolderListItem {

    private int labelResource;

    public FolderListActionItem(int thumbnailResource, int labelResource) {
        super(thumbnailResource);
        this.labelResource = labelResource;
    }

    public int getLabelResource() {
        return labelResource;
    }
}
