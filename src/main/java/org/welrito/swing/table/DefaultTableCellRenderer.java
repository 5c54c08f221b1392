package org.welrito.swing.table;

import java.awt.Component;

/**
 * javax's DefaultTableCellRenderer, handing its component to JTable's
 * resetDefaultTableCellRendererColors hook (row color marking by subclasses).
 */
public class DefaultTableCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component lComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// only this library's JTable has the hook; other tables keep javax's colors
		if (table instanceof JTable) ((JTable)table).resetDefaultTableCellRendererColors(lComponent, row, column);
		return lComponent;
	}
}
