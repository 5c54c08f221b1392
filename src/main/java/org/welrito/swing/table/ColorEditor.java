/*
 * getTableCellEditorComponent stores the cell's value in iColor and paints the button with it; a
 * click opens the chooser at iColor, and getCellEditorValue hands iColor back to the table once
 * editing stops.
 */
package org.welrito.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.table.TableCellEditor;

/**
 * Edits a Color: clicking the cell opens a JColorChooser; OK stores the chosen color, cancel keeps the old one.
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;

	public ColorEditor() {
		iJButton.setBorderPainted(false);
		iJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color lColor = JColorChooser.showDialog(iJButton, "Color", iColor);
				// The chooser returns null when its dialog is cancelled; cancelling editing then
				// leaves iColor, and so the cell, unchanged.
				if (lColor == null) {
					cancelCellEditing();
					return;
				}
				// This is set before stopCellEditing because the table reads getCellEditorValue
				// when editing stops.
				iColor = lColor;
				stopCellEditing();
			}
		});
	}
	private final JButton iJButton = new JButton();
	private Color iColor = null;

	@Override
	public Component getTableCellEditorComponent(javax.swing.JTable table, Object value, boolean isSelected, int row, int column) {
		iColor = (Color)value;
		iJButton.setBackground(iColor);
		return iJButton;
	}

	@Override
	public Object getCellEditorValue() {
		return iColor;
	}
}
