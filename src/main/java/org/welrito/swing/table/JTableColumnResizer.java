package org.welrito.swing.table;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableColumn;

/**
 * Resizes a column by dragging a cell's left or right border in the table body (not only in the
 * header). Near a border the table shows the resize cursor; JTable ignores selection changes
 * while it does.
 */
public class JTableColumnResizer extends MouseInputAdapter {

	/**
	 * compared by identity to see whether the table shows it; replacing it while a table shows the
	 * old one keeps that cursor from being restored
	 */
	public static Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
	/**
	 * how close (pixels) to a border the mouse must be
	 */
	private final static int MARGIN = 3;

	public JTableColumnResizer(JTable jTable) {
		iJTable = jTable;
		iJTable.addMouseListener(this);
		iJTable.addMouseMotionListener(this);
	}
	private final JTable iJTable;
	private Cursor iOtherCursor = Cursor.getDefaultCursor();
	private TableColumn iResizingColumn = null;
	private int iMouseXOffset = 0;

	/**
	 * The view column whose right border is at the point, or -1.
	 */
	private int getResizingColumn(Point p) {
		int lColumn = iJTable.columnAtPoint(p);
		int lRow = iJTable.rowAtPoint(p);
		// outside any cell, below the last row for example, nothing resizes
		if ((lColumn < 0) || (lRow < 0)) return -1;
		Rectangle lRectangle = iJTable.getCellRect(lRow, lColumn, true);
		// cell x 100 width 50: mouse x 147 to 153 resizes this column, 97 to 103 the one before;
		// the left border of column 0 gives -1
		if (Math.abs(lRectangle.x + lRectangle.width - p.x) <= MARGIN) return lColumn;
		if (Math.abs(lRectangle.x - p.x) <= MARGIN) return lColumn - 1;
		return -1;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		boolean lAtBorder = getResizingColumn(e.getPoint()) >= 0;
		if (lAtBorder && (iJTable.getCursor() != resizeCursor)) {
			// the cursor shown before is kept to put back when the mouse leaves the border
			iOtherCursor = iJTable.getCursor();
			iJTable.setCursor(resizeCursor);
		}
		else if (!lAtBorder && (iJTable.getCursor() == resizeCursor)) {
			iJTable.setCursor(iOtherCursor);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		int lColumn = getResizingColumn(e.getPoint());
		// a press only starts a resize while the resize cursor shows
		if ((iJTable.getCursor() != resizeCursor) || (lColumn < 0)) return;
		iResizingColumn = iJTable.getColumnModel().getColumn(lColumn);
		// column width 80 pressed at x 200: offset 120, so a drag to x 230 gives width 110
		iMouseXOffset = e.getX() - iResizingColumn.getWidth();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (iResizingColumn == null) return;
		int lWidth = e.getX() - iMouseXOffset;
		// as the header does it: the table's layout fits the other columns around the resizing one
		if (iJTable.getTableHeader() != null) iJTable.getTableHeader().setResizingColumn(iResizingColumn);
		else iResizingColumn.setPreferredWidth(lWidth);
		iResizingColumn.setWidth(lWidth);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (iResizingColumn == null) return;
		if (iJTable.getTableHeader() != null) iJTable.getTableHeader().setResizingColumn(null);
		iResizingColumn = null;
		// sets the cursor for where the mouse was released
		mouseMoved(e);
	}
}
