package org.welrito.swing;

import java.awt.Component;

/**
 * A status bar with one zone, holding a message.
 */
public class StatusBar extends com.l2fprod.common.swing.StatusBar {
	private static final long serialVersionUID = 1L;

	public StatusBar() {
		setZones(new String[] { "message" }, new Component[] { iMessage }, new String[] { "*" });
	}

	/** the text of the message zone */
	public void setMessage(String value) {
		iMessage.setText(value);
	}
	/**
	 * Starts as a space, not empty, so the label keeps the height of a line of text.
	 */
	private final javax.swing.JLabel iMessage = new javax.swing.JLabel(" ");
}
