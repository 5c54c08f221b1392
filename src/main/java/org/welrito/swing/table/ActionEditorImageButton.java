package org.welrito.swing.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.table.TableCellEditor;

import org.welrito.swing.ImageButton;

/**
 * Editor for AbstractAction cells: an image button showing the action's icon (its name when it
 * has none); clicking it runs the action, with the table as the event's source.
 */
public class ActionEditorImageButton extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;

	/**
	 * @param jTable the source of the action events; null for an instance that only renders
	 */
	public ActionEditorImageButton(JTable jTable) {
		iJTable = jTable;
		iImageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// without a table the button is the source; the command is null when the action
				// has none
				if (iAction != null) iAction.actionPerformed(new ActionEvent(iJTable == null ? iImageButton : iJTable, ActionEvent.ACTION_PERFORMED, (String)iAction.getValue(Action.ACTION_COMMAND_KEY)));
				// the cell's value does not change
				cancelCellEditing();
			}
		});
	}
	private final JTable iJTable;
	/**
	 * a 1x1 transparent image; the icon is set per cell
	 */
	private final ImageButton iImageButton = new ImageButton(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
	private AbstractAction iAction = null;

	@Override
	public Component getTableCellEditorComponent(javax.swing.JTable table, Object value, boolean isSelected, int row, int column) {
		// the value must be an AbstractAction or null, else ClassCastException
		iAction = (AbstractAction)value;
		Icon lIcon = iAction == null ? null : (Icon)iAction.getValue(Action.SMALL_ICON);
		iImageButton.setIcon(lIcon);
		// text only when there is an action without an icon
		iImageButton.setText(lIcon != null || iAction == null ? null : (String)iAction.getValue(Action.NAME));
		// no action or a disabled one gives a disabled button
		iImageButton.setEnabled(iAction != null && iAction.isEnabled());
		return iImageButton;
	}

	@Override
	public Object getCellEditorValue() {
		return iAction;
	}
}
