package com.borland.jbcl.layout;

/**
 * Stand-in for the XYConstraints of a GUI builder's layout library (not served by any registry): the
 * bounds of one component in an XYLayout; a width or height of -1 means the preferred one.
 */
public class XYConstraints {

	public int x, y, width, height;

	public XYConstraints(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
