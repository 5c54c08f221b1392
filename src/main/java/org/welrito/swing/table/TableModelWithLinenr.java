package org.welrito.swing.table;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps a table model and adds a first column with the row number (1, 2, ...) of type RowNr.
 */
public class TableModelWithLinenr extends AbstractTableModel implements TableModel, TableModelListener {
	private static final long serialVersionUID = 1L;

	public TableModelWithLinenr(javax.swing.table.TableModel tableModel) {
		iTableModel = tableModel;
		// The wrapper registers itself on the wrapped model and never unregisters.
		iTableModel.addTableModelListener(this);
	}
	private final javax.swing.table.TableModel iTableModel;

	// =================================
	// TableModel, shifted one column
	// =================================

	@Override public int getRowCount() { return iTableModel.getRowCount(); }
	/**
	 * Wrapped column n is column n+1 here; column 0 is the row number. Three wrapped columns give
	 * 4.
	 */
	@Override public int getColumnCount() { return iTableModel.getColumnCount() + 1; }
	@Override public String getColumnName(int column) { return column == 0 ? "" : iTableModel.getColumnName(column - 1); }
	@Override public Class<?> getColumnClass(int column) { return column == 0 ? RowNr.class : iTableModel.getColumnClass(column - 1); }
	@Override public boolean isCellEditable(int row, int column) { return column != 0 && iTableModel.isCellEditable(row, column - 1); }
	/**
	 * Numbered from the model row, starting at 1: row 0 shows "1". A new RowNr is made on each
	 * call.
	 */
	@Override public Object getValueAt(int row, int column) { return column == 0 ? new RowNr(row + 1) : iTableModel.getValueAt(row, column - 1); }
	/**
	 * Writes to the row number column are dropped.
	 */
	@Override public void setValueAt(Object value, int row, int column) { if (column != 0) iTableModel.setValueAt(value, row, column - 1); }

	@Override
	public String getTooltipAt(int row, int column) {
		// Tooltips come only from a wrapped model that also gives them; the row number column has
		// none.
		return (column != 0 && iTableModel instanceof TableModel) ? ((TableModel)iTableModel).getTooltipAt(row, column - 1) : null;
	}

	/**
	 * The wrapped model's events are passed on with their column shifted.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		// ALL_COLUMNS is -1. Shifting it would give 0, the row number column, so it passes
		// unchanged.
		int lColumn = e.getColumn() == TableModelEvent.ALL_COLUMNS ? TableModelEvent.ALL_COLUMNS : e.getColumn() + 1;
		// Rows and type pass unchanged; only the source becomes this wrapper.
		fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), lColumn, e.getType()));
	}

	// =================================
	// row number
	// =================================

	/**
	 * The value of the row number column.
	 */
	public static class RowNr {
		public RowNr(int rowNr) { iRowNr = rowNr; }
		private final int iRowNr;
		@Override public String toString() { return "" + iRowNr; }
	}

	/**
	 * Shows a row number like a header cell: the header's background, font and border, centered.
	 */
	public static class RowNrRenderer extends javax.swing.JLabel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;

		public RowNrRenderer() {
			setHorizontalAlignment(CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setText(value == null ? "" : value.toString());
			// Uses the header's font when the table has a header, otherwise the table's font.
			setFont(table.getTableHeader() == null ? table.getFont() : table.getTableHeader().getFont());
			setForeground(UIManager.getColor("TableHeader.foreground"));
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			return this;
		}

		/**
		 * Paints the header background itself, so the table's row colors do not apply.
		 */
		@Override
		protected void paintComponent(Graphics g) {
			g.setColor(UIManager.getColor("TableHeader.background"));
			g.fillRect(0, 0, getWidth(), getHeight());
			// The fill must come before super, so the label's text is painted over the background.
			super.paintComponent(g);
		}
	}
}
