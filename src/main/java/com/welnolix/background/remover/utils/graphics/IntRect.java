/*
 * Plain mutable holder for four integer rectangle edges, with no behavior.
 */
package com.welnolix.background.remover.utils.graphics;

public class IntRect {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
