/*
 * Drives the library's JTable through TableTestSupport: each test builds a table on the event
 * thread in a shown frame, acts on it inside edt blocks with synthetic mouse and key events or
 * direct calls, and checks the result there or polls with waitFor for effects that arrive later,
 * such as tooltips, focus moves and automatic row heights. Most tables use the strings model,
 * whose cells hold a row letter followed by a column digit, so expected values follow from
 * positions. One test writes user preferences under a name unique to the run and removes them
 * again in a finally block.
 */
package org.welrito.swing.table;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import org.junit.Test;
import org.welrito.swing.StandardComponentPopupMenu;

/**
 * Row colors, per cell renderers, tooltips, resizing, preferences, filtering, sorting, focus
 * handling and copying of JTable.
 */
public class JTableBehaviourTest extends TableTestSupport {

	/**
	 * Builds a String-typed model in which cell (r, c) holds the letter 'a'+r followed by c, so
	 * strings(3, 2) gives rows a0 a1, b0 b1, c0 c1; the leading empty string makes the char
	 * addition a concatenation instead of a numeric sum.
	 */
	static Model strings(int rows, int columns) {
		Object[][] lRows = new Object[rows][columns];
		for (int r = 0; r < rows; r++) for (int c = 0; c < columns; c++) lRows[r][c] = "" + (char)('a' + r) + c;
		Class<?>[] lClasses = new Class<?>[columns];
		java.util.Arrays.fill(lClasses, String.class);
		return new Model(lClasses, lRows);
	}

	@Test
	public void rowsAlternateColorsACellHasItsOwnRendererAndTheModelTooltipShowsOnHover() {
		JTable lJTable = show(() -> new JTable(strings(3, 2)));
		JLabel lOwn = new JLabel("own");
		edt(() -> {
			// Row 0 is expected to get the second alternate color and row 1 the first; the check
			// after it makes sure the two colors differ, so the stripes are visible.
			assertEquals(lJTable.getSecondAlternateRowColor(), lJTable.prepareRenderer(lJTable.getCellRenderer(0, 0), 0, 0).getBackground());
			assertEquals(lJTable.getAlternateRowColor(), lJTable.prepareRenderer(lJTable.getCellRenderer(1, 0), 1, 0).getBackground());
			assertNotEquals(lJTable.getAlternateRowColor(), lJTable.getSecondAlternateRowColor());

			// The renderer set for cell (1,1) applies to that cell only: row 2 of the same column
			// still gets another renderer.
			lJTable.setCellRenderer(1, 1, (t, v, s, f, r, c) -> lOwn);
			assertSame(lOwn, lJTable.prepareRenderer(lJTable.getCellRenderer(1, 1), 1, 1));
			assertNotSame(lOwn, lJTable.prepareRenderer(lJTable.getCellRenderer(2, 1), 2, 1));

			// The shared manager is global, so a zero initial delay set here stays in effect for
			// later tests as well.
			ToolTipManager.sharedInstance().setInitialDelay(0);
			Rectangle lCell = lJTable.getCellRect(2, 1, false);
			// An enter followed by a move inside cell (2,1) plays the pointer arriving there; the
			// expected text tip 2,1 comes from Model.getTooltipAt.
			mouse(lJTable, MouseEvent.MOUSE_ENTERED, lCell.x + 5, lCell.y + 5);
			mouse(lJTable, MouseEvent.MOUSE_MOVED, lCell.x + 6, lCell.y + 5);
			return null;
		});
		// The tooltip appears asynchronously, so every window's component tree is polled for a
		// showing JToolTip carrying that text.
		waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				for (Component c : tree(w))
					if ((c instanceof JToolTip) && c.isShowing() && "tip 2,1".equals(((JToolTip)c).getTipText())) return true;
			return false;
		});
	}

	@Test
	public void draggingACellBorderResizesItsColumnOrRowWithoutSelecting() {
		JTable lJTable = show(() -> new JTable(strings(3, 3)));
		// The starting width is read before the drag so the check after the release can compare
		// against it.
		int lWidth = edt(() -> lJTable.getColumnModel().getColumn(0).getWidth());
		edt(() -> {
			Rectangle lCell = lJTable.getCellRect(1, 0, true);
			// The point lies on the last pixel column of cell (1,0), its right border, at half its
			// height; there the column resizer's cursor is expected instead of a selection
			// starting.
			int x = lCell.x + lCell.width - 1, y = lCell.y + lCell.height / 2;
			mouse(lJTable, MouseEvent.MOUSE_MOVED, x, y);
			assertSame(JTableColumnResizer.resizeCursor, lJTable.getCursor());
			mouse(lJTable, MouseEvent.MOUSE_PRESSED, x, y);
			// Drags 30 pixels to the right; the release is sent in the next edt block, where the
			// cell rectangle is measured again.
			mouse(lJTable, MouseEvent.MOUSE_DRAGGED, x + 30, y);
			return null;
		});
		edt(() -> { // after the layout the drag asked for
			Rectangle lCell = lJTable.getCellRect(1, 0, true);
			int x = lCell.x + lCell.width - 1, y = lCell.y + lCell.height / 2;
			mouse(lJTable, MouseEvent.MOUSE_RELEASED, x, y);
			// The column grew by exactly the dragged 30 pixels and, since the press began on a
			// border, no row got selected.
			assertEquals(lWidth + 30, lJTable.getColumnModel().getColumn(0).getWidth());
			assertEquals(-1, lJTable.getSelectedRow());

			int lHeight = lJTable.getRowHeight(1);
			x = lCell.x + lCell.width / 2;
			// Now the point is on the bottom pixel row of cell (1,0), the border towards row 2, so
			// the row resizer is expected to take the drag.
			y = lCell.y + lCell.height - 1;
			mouse(lJTable, MouseEvent.MOUSE_MOVED, x, y);
			assertSame(JTableRowResizer.resizeCursor, lJTable.getCursor());
			mouse(lJTable, MouseEvent.MOUSE_PRESSED, x, y);
			mouse(lJTable, MouseEvent.MOUSE_DRAGGED, x, y + 20);
			mouse(lJTable, MouseEvent.MOUSE_RELEASED, x, y + 20);
			assertEquals(lHeight + 20, lJTable.getRowHeight(1));
			// Only row 1 changes height; row 0 keeps the old value, so the resize is per row and
			// not the table's common row height.
			assertEquals(lHeight, lJTable.getRowHeight(0));
			assertEquals(-1, lJTable.getSelectedRow());
			return null;
		});
	}

	@Test
	public void automaticRowHeightsFollowTheTallestCell() {
		JTable lJTable = show(() -> {
			JTable lNew = new JTable(strings(3, 2));
			// A renderer component with preferred height 40 in cell (1,0) should make row 1
			// exactly 40 high once automatic individual row heights are on, while row 0 with plain
			// labels stays lower.
			JLabel lTall = new JLabel("tall");
			lTall.setPreferredSize(new java.awt.Dimension(20, 40));
			lNew.setCellRenderer(1, 0, (t, v, s, f, r, c) -> lTall);
			lNew.setRowHeightIndividualAutomatical(true);
			return lNew;
		});
		// Row heights are computed after showing, so the test waits for the result instead of
		// reading it at once.
		waitFor(() -> lJTable.getRowHeight(1) == 40);
		assertTrue(edt(() -> lJTable.getRowHeight(0)) < 40);
	}

	@Test
	public void preferencesComeBackInANewTableWithTheSameName() throws Exception {
		// The nanoTime suffix keeps this run's preference keys apart from other runs; the finally
		// block removes every key starting with it.
		String lName = "test" + System.nanoTime();
		try {
			JTable lFirst = show(() -> new JTable(strings(2, 4)));
			edt(() -> {
				// Auto resize off, width 123 for model column 1, a column move, a hidden column
				// and auto-save off are all expected back in the second table.
				lFirst.setNameForPreferences(lName);
				lFirst.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
				lFirst.getColumnModel().getColumn(1).setPreferredWidth(123);
				lFirst.moveColumn(0, 2);
				lFirst.getColumnExt(3).setVisible(false);
				lFirst.setAutoSavePreferences(false);
				return null;
			});
			// The second table is only given the same name and is never shown, so the settings
			// must come back through that name alone.
			JTable lSecond = edt(() -> new JTable(strings(2, 4)).withNameForPreferences(lName));
			edt(() -> {
				assertEquals(javax.swing.JTable.AUTO_RESIZE_OFF, lSecond.getAutoResizeMode());
				assertFalse(lSecond.getAutoSavePreferences());
				assertEquals(3, lSecond.getColumnCount());
				int[] lOrder = new int[3];
				for (int i = 0; i < 3; i++) lOrder[i] = lSecond.getColumnModel().getColumn(i).getModelIndex();
				// Traced: moveColumn(0, 2) turns view order 0 1 2 3 into 1 2 0 3, and hiding view
				// column 3 leaves 1 2 0, so three columns remain and model column 1 with its width
				// of 123 is first.
				assertArrayEquals(new int[] { 1, 2, 0 }, lOrder);
				assertEquals(123, lSecond.getColumnModel().getColumn(0).getPreferredWidth());
				return null;
			});
		}
		finally {
			// The keys live in the user node for JTable's package, so they are removed there by
			// prefix.
			Preferences lPreferences = Preferences.userNodeForPackage(JTable.class);
			for (String lKey : lPreferences.keys()) if (lKey.startsWith(lName)) lPreferences.remove(lKey);
		}
	}

	@Test
	public void theFilterHeaderFiltersRowsAndSortingShowsTheIconAndFiresSorterChanged() {
		Model lModel = strings(3, 2);
		JTable lJTable = show(() -> new JTable(lModel));
		List<Object> lSorterChanges = new ArrayList<>();
		edt(() -> {
			lJTable.setFilterHeaderEnabled(true);
			// Filtering column 0 on b0 leaves only row b, whose column 1 holds b1; clearing the
			// content brings all three rows back.
			lJTable.getTableFilterHeader().getFilterEditor(0).setContent("b0");
			assertEquals(1, lJTable.getRowCount());
			assertEquals("b1", lJTable.getValueAt(0, 1));
			lJTable.getTableFilterHeader().getFilterEditor(0).setContent("");
			assertEquals(3, lJTable.getRowCount());
			lJTable.setFilterHeaderEnabled(false);
			assertFalse(lJTable.isFilterHeaderEnabled());

			lJTable.setRowSorter(new TableRowSorter<>(lModel));
			// The listener is added after the sorter is set, so it records only the events fired
			// by the toggles below.
			lJTable.addPropertyChangeListener(JTable.SORTERCHANGED_PROPERTYID, e -> lSorterChanges.add(e.getNewValue()));
			// Two toggles sort column 1 first ascending, then descending, so c1 comes first and
			// the header is expected to show the look and feel's descending sort icon.
			lJTable.getRowSorter().toggleSortOrder(1);
			lJTable.getRowSorter().toggleSortOrder(1);
			assertEquals("c1", lJTable.getValueAt(0, 1));
			TableCellRenderer lHeaderRenderer = lJTable.getTableHeader().getDefaultRenderer();
			// Row -1 asks the header's default renderer for the header cell of view column 1, the
			// sorted one.
			Icon lIcon = ((JLabel)lHeaderRenderer.getTableCellRendererComponent(lJTable, "x", false, false, -1, 1)).getIcon();
			assertSame(UIManager.getIcon("Table.descendingSortIcon"), lIcon);
			// without a filter header a sorter can be set back to null: the header still renders
			JTable lUnsorted = new JTable(lModel);
			lUnsorted.setRowSorter(new TableRowSorter<>(lModel));
			// Setting the sorter back to null must leave a header that renders without a sort
			// icon.
			lUnsorted.setRowSorter(null);
			assertNull(((JLabel)lUnsorted.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(lUnsorted, "x", false, false, -1, 1)).getIcon());
			assertFalse(lSorterChanges.isEmpty());
			return null;
		});
	}

	@Test
	public void anEditIsWrittenWhenFocusLeavesTheTableButNotWhileThePopupShowsAndCancelledByAModelChange() {
		Model lModel = strings(3, 2);
		JTable lJTable = show(() -> new JTable(lModel));
		// Editing starts on cell (0,0) and focus goes to its text field; the test waits until the
		// field really owns focus before typing.
		JTextField lEditor = edt(() -> {
			lJTable.editCellAt(0, 0);
			lJTable.getEditorComponent().requestFocusInWindow();
			return (JTextField)lJTable.getEditorComponent();
		});
		waitFor(() -> lEditor.isFocusOwner());
		edt(() -> {
			lEditor.setText("x");
			// While the shared popup menu shows on the editor, moving focus to the other field
			// must not end the edit, as the next block asserts.
			StandardComponentPopupMenu.get().show(lEditor, 0, 0);
			return iOther.requestFocusInWindow();
		});
		waitFor(() -> iOther.isFocusOwner());
		edt(() -> {
			assertTrue(lJTable.isEditing());
			// Once the popup is hidden and the editor has focus again, leaving for the other field
			// is expected to stop editing and write x into model cell (0,0).
			StandardComponentPopupMenu.get().setVisible(false);
			return lEditor.requestFocusInWindow();
		});
		waitFor(() -> lEditor.isFocusOwner());
		edt(() -> iOther.requestFocusInWindow());
		waitFor(() -> !lJTable.isEditing());
		assertEquals("x", lModel.getValueAt(0, 0));

		edt(() -> {
			lJTable.editCellAt(1, 1);
			((JTextField)lJTable.getEditorComponent()).setText("y");
			// A model change to the very cell being edited cancels the edit: the model keeps z and
			// the typed y is dropped.
			lModel.setValueAt("z", 1, 1);
			assertFalse(lJTable.isEditing());
			assertEquals("z", lModel.getValueAt(1, 1));

			// filtered: view row 0 is model row 2; only a change of that model row cancels
			lJTable.setFilterHeaderEnabled(true);
			lJTable.getTableFilterHeader().getFilterEditor(0).setContent("c0");
			lJTable.editCellAt(0, 1);
			// Model row 1 is filtered out of view, so changing it leaves the edit of model row 2
			// open.
			lModel.setValueAt("q", 1, 1);
			assertTrue(lJTable.isEditing());
			lModel.setValueAt("z", 2, 1);
			assertFalse(lJTable.isEditing());
			return null;
		});
	}

	@Test
	public void ctrlCCopiesTheSelectedCellsTabSeparated() throws Exception {
		JTable lJTable = show(() -> new JTable(strings(3, 3)));
		edt(() -> {
			lJTable.setCellSelectionEnabled(true);
			// Selecting (0,1) and then extending to (1,2) selects the block of rows 0 and 1 and
			// columns 1 and 2.
			lJTable.changeSelection(0, 1, false, false);
			lJTable.changeSelection(1, 2, false, true);
			// Ctrl+C dispatched straight to the table copies the block with tabs between columns
			// and newlines between rows, giving a1 a2 over b1 b2.
			lJTable.dispatchEvent(new KeyEvent(lJTable, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, 'c'));
			return null;
		});
		// The real system clipboard is read after the edt block has run the copy.
		assertEquals("a1\ta2\nb1\tb2", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}
}
