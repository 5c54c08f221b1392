/*
 * Shows each cell value as the text that StringUtil.convertStandardTypesToString makes of it,
 * instead of the inherited toString display.
 */
package org.welrito.swing.table;

import nl.knowledgeplaza.util.StringUtil;

/**
 * Renders a Calendar as date text.
 */
public class GregorianCalendarRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	protected void setValue(Object value) {
		setText(StringUtil.convertStandardTypesToString(value));
	}
}
