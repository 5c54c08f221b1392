package org.welrito.swing.table;

import javax.swing.JTextField;

/**
 * Right aligned editor for numbers (primitives, Number, BigDecimal, Fraction): the text becomes
 * the column's class; bad text keeps the editor open.
 */
public class NumberEditor extends StandardTypeCellEditor {
	private static final long serialVersionUID = 1L;

	/**
	 * Only the alignment differs; the parsing and the red border on bad text come from
	 * StandardTypeCellEditor.
	 */
	public NumberEditor() {
		((JTextField)getComponent()).setHorizontalAlignment(JTextField.RIGHT);
	}
}
