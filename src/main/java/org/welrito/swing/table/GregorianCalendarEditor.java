package org.welrito.swing.table;

/**
 * Editor for Calendar values as date text (as StringUtil writes and reads it); bad text keeps the
 * editor open.
 */
public class GregorianCalendarEditor extends StandardTypeCellEditor {
	/**
	 * all behavior is StandardTypeCellEditor's; only the serial version is added
	 */
	private static final long serialVersionUID = 1L;
}
