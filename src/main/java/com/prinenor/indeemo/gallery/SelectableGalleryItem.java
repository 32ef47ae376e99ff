package com.prinenor.indeemo.gallery;

/**
 * A gallery entry backed by a media file that the user can select. The location is the file path
 * (or URL) given at construction.
 */
public abstract class SelectableGalleryItem extends ChildGalleryItem {

    private boolean selected;
    private final String filePath;
    private String subject;

    public SelectableGalleryItem(boolean selected, String filePath) {
        this.selected = selected;
        this.filePath = filePath;
    }

    public String getLocation() {
        return filePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Subject for a moment made from this item. Nothing sets it, so it stays null.
     */
    public String getSubject() {
        return subject;
    }
}
