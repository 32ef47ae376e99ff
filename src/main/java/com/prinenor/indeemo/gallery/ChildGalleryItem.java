package com.prinenor.indeemo.gallery;

/**
 * Base of every entry in a gallery list: images, videos and (Dropbox) folders. Each entry has a
 * label shown under its cell. Entries imported from Dropbox also record the remote path they came
 * from (importId for files; path and parent for folders).
 */
public abstract class ChildGalleryItem {

    private String label;
    private String importId;
    private String path;
    private String parent;

    public abstract GalleryItemType getGalleryItemType();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setImportId(String importId) {
        this.importId = importId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
