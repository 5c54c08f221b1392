package org.welrito.swing.table;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * Renders a Color as a swatch filling the cell, inside a small margin of the cell's background.
 */
public class ColorRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	private Color iColor = null;

	@Override
	protected void setValue(Object value) {
		iColor = (Color)value;
		// no text; paintComponent paints the color
		setText("");
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (iColor == null) return;
		Insets lInsets = getInsets();
		g.setColor(iColor);
		// a 40x20 cell with insets 1 on each side: a 34x14 swatch at (3, 3)
		g.fillRect(lInsets.left + 2, lInsets.top + 2, getWidth() - lInsets.left - lInsets.right - 4, getHeight() - lInsets.top - lInsets.bottom - 4);
	}
}
