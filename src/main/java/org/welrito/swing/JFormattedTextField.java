package org.welrito.swing;

/**
 * JFormattedTextField carrying the standard cut / copy / paste popup menu.
 */
public class JFormattedTextField extends javax.swing.JFormattedTextField {
	private static final long serialVersionUID = 1L;

	public JFormattedTextField() {
		super();
		// The popup menu is shared by all text fields and acts on whichever field it is shown on.
		setComponentPopupMenu(StandardComponentPopupMenu.get());
	}
}
