package com.prinenor.indeemo.interfaces;

/**
 * Content that can be dismissed by popping back.
 */
public interface DismissibleContent
{
	/**
	 * Leaves this content by popping back, with no confirmation step.
	 */
	public void popBack();
}
