/*
 * Passes this library's JFormattedTextField to Swing's text-field editor, so editing starts on a
 * double click and the field's text becomes the cell value.
 */
package org.welrito.swing.table;

import org.welrito.swing.JFormattedTextField;

/**
 * A cell editor on a JFormattedTextField.
 */
public class DefaultCellEditor extends javax.swing.DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	public DefaultCellEditor(JFormattedTextField jFormattedTextField) {
		super(jFormattedTextField);
	}
}
