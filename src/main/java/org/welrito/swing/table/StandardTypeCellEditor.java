package org.welrito.swing.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.border.LineBorder;

import nl.knowledgeplaza.util.StringUtil;

import org.welrito.swing.JFormattedTextField;

/**
 * Edits a value of a standard type (see StringUtil.convertStringToStandardTypes) as text: the
 * text is turned into the column's class when the edit stops; bad text turns the border red and
 * keeps the editor open.
 */
abstract class StandardTypeCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	StandardTypeCellEditor() {
		super(new JFormattedTextField());
	}
	private Class<?> iClass = String.class;
	private Object iValue = null;

	@Override
	public Component getTableCellEditorComponent(javax.swing.JTable table, Object value, boolean isSelected, int row, int column) {
		// Cleared, so an edit that is cancelled never returns the value of an earlier edit.
		iValue = null;
		iClass = table.getColumnClass(column);
		// an abstract Number column keeps the class of the value it holds
		if ((iClass == Number.class) && (value != null)) iClass = value.getClass();
		((JComponent)getComponent()).setBorder(new LineBorder(Color.black));
		// Super fills the field from the value first. The setText below must come after it to
		// replace that text with the StringUtil form.
		Component lComponent = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		((JFormattedTextField)getComponent()).setText(StringUtil.convertStandardTypesToString(value));
		return lComponent;
	}

	@Override
	public boolean stopCellEditing() {
		try {
			// Parsed into the class chosen when editing began.
			iValue = StringUtil.convertStringToStandardTypes((String)super.getCellEditorValue(), iClass);
		}
		catch (IllegalArgumentException e) {
			((JComponent)getComponent()).setBorder(new LineBorder(Color.red));
			// False keeps the editor open. The red border stays until the next edit resets it to
			// black.
			return false;
		}
		return super.stopCellEditing();
	}

	@Override
	public Object getCellEditorValue() {
		return iValue;
	}
}
