package org.welrito.swing.table;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Resizes a row by dragging a cell's top or bottom border in the table body; optionally all rows
 * get the new height. Near a border the table shows the resize cursor; JTable ignores selection
 * changes while it does.
 */
public class JTableRowResizer extends MouseInputAdapter {

	public static Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
	/**
	 * how close (pixels) to a border the mouse must be
	 */
	private final static int MARGIN = 3;

	public JTableRowResizer(JTable jTable) {
		iJTable = jTable;
		iJTable.addMouseListener(this);
		iJTable.addMouseMotionListener(this);
	}
	private final JTable iJTable;
	private Cursor iOtherCursor = Cursor.getDefaultCursor();
	private int iResizingRow = -1;
	private int iMouseYOffset = 0;

	public void setAllRowsSameHeight(boolean value) { iAllRowsSameHeight = value; }
	private boolean iAllRowsSameHeight = false;

	/**
	 * The row whose bottom border is at the point, or -1.
	 */
	private int getResizingRow(Point p) {
		int lColumn = iJTable.columnAtPoint(p);
		int lRow = iJTable.rowAtPoint(p);
		if ((lColumn < 0) || (lRow < 0)) return -1;
		Rectangle lRectangle = iJTable.getCellRect(lRow, lColumn, true);
		if (Math.abs(lRectangle.y + lRectangle.height - p.y) <= MARGIN) return lRow;
		// Near a row's top border, the row above is the one resized. On row 0 this gives -1, so
		// the table's top edge never resizes.
		if (Math.abs(lRectangle.y - p.y) <= MARGIN) return lRow - 1;
		return -1;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		boolean lAtBorder = getResizingRow(e.getPoint()) >= 0;
		// The cursor in use is saved only on the switch, so the saved cursor is never the resize
		// cursor itself.
		if (lAtBorder && (iJTable.getCursor() != resizeCursor)) {
			iOtherCursor = iJTable.getCursor();
			iJTable.setCursor(resizeCursor);
		}
		else if (!lAtBorder && (iJTable.getCursor() == resizeCursor)) {
			iJTable.setCursor(iOtherCursor);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		int lRow = getResizingRow(e.getPoint());
		// The resize cursor must already be showing, so a press starts a resize only where
		// mouseMoved marked a border.
		if ((iJTable.getCursor() != resizeCursor) || (lRow < 0)) return;
		iResizingRow = lRow;
		// The height becomes the row height plus the drag distance. Press at y=100 on a row 16
		// high: the offset is 84, and dragging to y=110 gives height 26.
		iMouseYOffset = e.getY() - iJTable.getRowHeight(lRow);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (iResizingRow < 0) return;
		// Never below 1 pixel, however far above the row the mouse is dragged.
		int lHeight = Math.max(1, e.getY() - iMouseYOffset);
		if (iAllRowsSameHeight) iJTable.setRowHeight(lHeight);
		else iJTable.setRowHeight(iResizingRow, lHeight);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (iResizingRow < 0) return;
		iResizingRow = -1;
		// Re-checks the cursor at the release point, restoring the saved cursor when the mouse has
		// left the border.
		mouseMoved(e);
	}
}
