package org.welrito.swing.list;

/**
 * The list cell renderer of this library's lists.
 */
public class DefaultListCellRenderer extends javax.swing.DefaultListCellRenderer {
	/**
	 * only pins the serial version; it renders as javax's DefaultListCellRenderer
	 */
	private static final long serialVersionUID = 1L;
}
