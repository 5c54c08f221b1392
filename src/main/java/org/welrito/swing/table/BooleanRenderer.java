package org.welrito.swing.table;

import org.jdesktop.swingx.renderer.CheckBoxProvider;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;

/**
 * Renders a Boolean as a check box (SwingX's check box renderer).
 */
public class BooleanRenderer extends DefaultTableRenderer {
	private static final long serialVersionUID = 1L;

	public BooleanRenderer() {
		// CheckBoxProvider draws the value as a checked or clear box
		super(new CheckBoxProvider());
	}
}
