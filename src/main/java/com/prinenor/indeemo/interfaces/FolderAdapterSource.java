package com.prinenor.indeemo.interfaces;

/**
 * Sourcing of interaction in from the Folder Adapter
 */
public interface FolderAdapterSource
{
	/**
	 * Callbacks the folder adapter raises; the implementer performs capture and bucket loading.
	 */
	void dispatchTakeVideoIntent();

	void dispatchTakePictureIntent();

	void loadBucket(String id);
}
