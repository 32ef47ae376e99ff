/*
 * Receives selected gallery items one at a time through addToURLS, plus a separate save call.
 */
package com.prinenor.indeemo.interfaces;

import com.prinenor.indeemo.gallery.SelectableGalleryItem;

public interface GalleryItemsSaver
{
	public void addToURLS(SelectableGalleryItem selectedGalleryItem);

	public void save();
}
