package org.welrito.swing.table;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Ctrl+C on the table copies the selected cells to the clipboard as text, as the cells show it:
 * cells separated by tabs, rows by newlines (as a spreadsheet pastes it).
 */
public class JTableMultipleCellsCopyAdapter implements ActionListener {

	public JTableMultipleCellsCopyAdapter(JTable jTable) {
		iJTable = jTable;
		// Bound only while the table itself has focus, so Ctrl+C in another component is left
		// alone.
		iJTable.registerKeyboardAction(this, "Copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
	}
	private final JTable iJTable;

	@Override
	public void actionPerformed(ActionEvent e) {
		// without column (row) selection a selected row (column) is selected as a whole
		int[] lRows = iJTable.getRowSelectionAllowed() ? iJTable.getSelectedRows() : allIndexes(iJTable.getRowCount());
		int[] lColumns = iJTable.getColumnSelectionAllowed() ? iJTable.getSelectedColumns() : allIndexes(iJTable.getColumnCount());
		StringBuilder lText = new StringBuilder();
		for (int r = 0; r < lRows.length; r++) {
			// Separators go only between rows and cells, never at the end. A 2x2 selection gives
			// "a\tb\nc\td". An empty selection puts an empty string on the clipboard.
			if (r > 0) lText.append('\n');
			for (int c = 0; c < lColumns.length; c++) {
				if (c > 0) lText.append('\t');
				lText.append(iJTable.getValueAtAsString(lRows[r], lColumns[c]));
			}
		}
		StringSelection lStringSelection = new StringSelection(lText.toString());
		// The selection is its own clipboard owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(lStringSelection, lStringSelection);
	}

	private static int[] allIndexes(int count) {
		int[] lIndexes = new int[count];
		for (int i = 0; i < count; i++) lIndexes[i] = i;
		return lIndexes;
	}
}
