package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the XYLayout of a GUI builder's layout library (not served by any registry): places
 * each component at the bounds of its XYConstraints, inside the container's insets; the preferred
 * size is what holds them all.
 */
public class XYLayout implements LayoutManager2 {

	private final Map<Component, XYConstraints> constraints = new HashMap<>();

	public void addLayoutComponent(Component comp, Object constraint) {
		constraints.put(comp, (XYConstraints) constraint);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	/** The bounds of the component: its constraints, -1 taking the preferred width or height. */
	private Rectangle bounds(Component comp) {
		XYConstraints c = constraints.getOrDefault(comp, new XYConstraints(0, 0, -1, -1));
		Dimension pref = comp.getPreferredSize();
		return new Rectangle(c.x, c.y, c.width < 0 ? pref.width : c.width, c.height < 0 ? pref.height : c.height);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		for (Component comp : parent.getComponents()) {
			Rectangle r = bounds(comp);
			comp.setBounds(in.left + r.x, in.top + r.y, r.width, r.height);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int w = 0, h = 0;
		for (Component comp : parent.getComponents()) {
			Rectangle r = bounds(comp);
			w = Math.max(w, r.x + r.width);
			h = Math.max(h, r.y + r.height);
		}
		return new Dimension(in.left + w + in.right, in.top + h + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	public void invalidateLayout(Container parent) {
	}
}
