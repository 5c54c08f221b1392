package org.welrito.swing.table;

/**
 * A table model that also gives a tooltip per cell; JTable shows it when the mouse hovers the cell.
 */
public interface TableModel extends javax.swing.table.TableModel {

	/**
	 * The tooltip (may be HTML) of the cell at model row and column, or null for none.
	 */
	String getTooltipAt(int row, int column);
}
