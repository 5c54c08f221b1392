/*
 * Shows a cell's value right aligned, as text from the same standard-type conversion the editors
 * use to fill their field.
 */
package org.welrito.swing.table;

import nl.knowledgeplaza.util.StringUtil;

/**
 * Right aligned renderer for numbers, Fraction included.
 */
public class NumberRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public NumberRenderer() {
		setHorizontalAlignment(RIGHT);
	}

	@Override
	protected void setValue(Object value) {
		setText(StringUtil.convertStandardTypesToString(value));
	}
}
