package org.welrito.swing;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

/**
 * Keeps a component registered with the ToolTipManager only while it is shown:
 * unregisters it when it is hidden, registers it again when it is shown.
 */
public class ToolTipListener extends ComponentAdapter {

	@Override
	public void componentShown(ComponentEvent e) {
		// Add this listener only to JComponents; any other component makes the cast throw
		// ClassCastException.
		ToolTipManager.sharedInstance().registerComponent((JComponent)e.getComponent());
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		ToolTipManager.sharedInstance().unregisterComponent((JComponent)e.getComponent());
	}
}
