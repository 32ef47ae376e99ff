package com.prinenor.indeemo.interfaces;

/**
 * Content that can ask for confirmation before exiting.
 */
public interface ConfirmableContent
{
	/**
	 * Exit path that goes through a confirmation step instead of leaving directly.
	 */
	public void exitWithConfirm();
}
