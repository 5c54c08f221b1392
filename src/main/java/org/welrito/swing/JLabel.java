package org.welrito.swing;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

/**
 * JLabel with constructors for a colour or a font, and a with-setter for visibility.
 */
public class JLabel extends javax.swing.JLabel {
	private static final long serialVersionUID = 1L;

	public JLabel(String text) {
		super(text);
	}

	public JLabel(Icon icon) {
		super(icon);
	}

	public JLabel(String text, Color foreground) {
		super(text);
		setForeground(foreground);
	}

	public JLabel(String text, Font font) {
		super(text);
		setFont(font);
	}

	/**
	 * Returns this, so creating a label and setting its visibility fit in one expression.
	 */
	public JLabel withVisible(boolean value) {
		setVisible(value);
		return this;
	}
}
