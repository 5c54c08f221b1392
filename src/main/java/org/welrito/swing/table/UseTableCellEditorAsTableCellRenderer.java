package org.welrito.swing.table;

import java.awt.Component;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A renderer that shows the component of a cell editor, so a cell looks the same editing or not.
 */
public class UseTableCellEditorAsTableCellRenderer implements TableCellRenderer {

	/**
	 * An editor that must be told it serves as a renderer (e.g. to make its fields read-only);
	 * returns the editor to use.
	 */
	public interface UseAsRenderer {
		TableCellEditor useAsRenderer();
	}

	public UseTableCellEditorAsTableCellRenderer(TableCellEditor tableCellEditor) {
		// The choice is made once, here; with UseAsRenderer the editor that useAsRenderer returns
		// replaces the one passed in.
		iTableCellEditor = (tableCellEditor instanceof UseAsRenderer) ? ((UseAsRenderer)tableCellEditor).useAsRenderer() : tableCellEditor;
	}
	private final TableCellEditor iTableCellEditor;

	@Override
	public Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// hasFocus is not passed on, as the editor call has no such parameter.
		return iTableCellEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
}
