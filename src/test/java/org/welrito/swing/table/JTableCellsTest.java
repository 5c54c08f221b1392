/*
 * Checks the renderers and editors the library's JTable picks by column class, and the string
 * access that goes through them, using TableTestSupport's models with fixed column classes:
 * numbers and Fractions, Boolean, Calendar and Object cells, Color and action cells driven by
 * clicks, a row number column added by TableModelWithLinenr, and exceptions thrown from a model's
 * setValueAt. Dialogs the table opens are answered by clickLater timers started before the action
 * that opens them.
 */
package org.welrito.swing.table;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import nl.knowledgeplaza.math.Fraction;

import org.junit.Test;

/**
 * The default renderers and editors per column class, and the string access through them.
 */
public class JTableCellsTest extends TableTestSupport {

	@Test
	public void numbersAndFractionsAreRightAlignedAndParsedToTheColumnClass() {
		// Column 0 has the primitive class int, yet the edit is expected to store an Integer
		// object.
		Model lModel = new Model(new Class<?>[] { int.class, Fraction.class }, new Object[][] { { 5, new Fraction(1, 2) } });
		JTable lJTable = show(() -> new JTable(lModel));
		edt(() -> {
			JLabel lJLabel = (JLabel)lJTable.prepareRenderer(lJTable.getCellRenderer(0, 1), 0, 1);
			assertEquals(JLabel.RIGHT, lJLabel.getHorizontalAlignment());
			assertEquals("1/2", lJLabel.getText());

			// bad text keeps the editor open, good text becomes an Integer
			assertTrue(lJTable.editCellAt(0, 0));
			JTextField lEditor = (JTextField)lJTable.getEditorComponent();
			assertEquals(JTextField.RIGHT, lEditor.getHorizontalAlignment());
			lEditor.setText("x1");
			// stopCellEditing returns false on text that does not parse and the table stays in
			// editing; 42 parses and is written to the model.
			assertFalse(lJTable.getCellEditor().stopCellEditing());
			assertTrue(lJTable.isEditing());
			lEditor.setText("42");
			assertTrue(lJTable.getCellEditor().stopCellEditing());
			assertEquals(Integer.valueOf(42), lModel.getValueAt(0, 0));

			assertTrue(lJTable.editCellAt(0, 1));
			((JTextField)lJTable.getEditorComponent()).setText("3/0");
			// Text with a zero denominator is refused as well, so the edit is cancelled explicitly
			// before the string calls.
			assertFalse(lJTable.getCellEditor().stopCellEditing());
			lJTable.cancelEdit();

			// string access goes through the editor
			lJTable.setValueAtAsString("6/8", 0, 1);
			// 6/8 is stored as a Fraction equal to 3/4, and reading it back as a string gives 3/4.
			assertEquals(new Fraction(3, 4), lModel.getValueAt(0, 1));
			assertEquals("3/4", lJTable.getValueAtAsString(0, 1));
			return null;
		});
	}

	@Test
	public void booleanCalendarAndObjectCells() {
		Calendar lDay = new GregorianCalendar(2024, Calendar.MARCH, 5);
		// The expected text uses the default locale's medium date format, so the test holds in any
		// locale.
		String lDayText = DateFormat.getDateInstance(DateFormat.MEDIUM).format(lDay.getTime());
		Model lModel = new Model(new Class<?>[] { Boolean.class, Calendar.class, Object.class }, new Object[][] { { Boolean.TRUE, lDay, "a" } });
		JTable lJTable = show(() -> new JTable(lModel));
		edt(() -> {
			assertTrue(((AbstractButton)lJTable.prepareRenderer(lJTable.getCellRenderer(0, 0), 0, 0)).isSelected());
			// Boolean cells render as a selected button and edit with a JCheckBox.
			assertTrue(lJTable.getCellEditor(0, 0).getTableCellEditorComponent(lJTable, true, false, 0, 0) instanceof javax.swing.JCheckBox);

			assertEquals(lDayText, ((JLabel)lJTable.prepareRenderer(lJTable.getCellRenderer(0, 1), 0, 1)).getText());
			assertEquals(lDayText, lJTable.getValueAtAsString(0, 1));
			Calendar lNextDay = new GregorianCalendar(2024, Calendar.MARCH, 6);
			lJTable.setValueAtAsString(DateFormat.getDateInstance(DateFormat.MEDIUM).format(lNextDay.getTime()), 0, 1);
			// Comparing getTime values checks only the stored instant, not Calendar's other
			// settings that equals would compare.
			assertEquals(lNextDay.getTime(), ((Calendar)lModel.getValueAt(0, 1)).getTime());

			assertTrue(lJTable.editCellAt(0, 2));
			// Object columns edit with the library's own JFormattedTextField, and stopEdit writes
			// the typed text back as a String.
			assertTrue(lJTable.getEditorComponent() instanceof org.welrito.swing.JFormattedTextField);
			((JTextField)lJTable.getEditorComponent()).setText("b");
			lJTable.stopEdit();
			assertEquals("b", lModel.getValueAt(0, 2));
			return null;
		});
	}

	@Test
	public void clickingAColorCellOpensTheChooserAndClickingAnActionCellRunsIt() {
		Object[] lSource = new Object[1];
		AbstractAction lAction = new AbstractAction("run") {
			public void actionPerformed(ActionEvent e) { lSource[0] = e.getSource(); }
		};
		Model lModel = new Model(new Class<?>[] { Color.class, AbstractAction.class }, new Object[][] { { Color.BLUE, lAction } });
		JTable lJTable = show(() -> new JTable(lModel));
		// The click does not return until the chooser dialog closes, as the assertion right after
		// it shows, so the timer that sets red and presses OK is started first.
		clickLater("OK", dialog -> {
			for (Component c : tree(dialog)) if (c instanceof JColorChooser) ((JColorChooser)c).setColor(Color.RED);
			return true;
		});
		edt(() -> {
			Rectangle lCell = lJTable.getCellRect(0, 0, false);
			click(lJTable, lCell.x + 5, lCell.y + 5);
			assertEquals(Color.RED, lModel.getValueAt(0, 0));

			lCell = lJTable.getCellRect(0, 1, false);
			// Clicking the middle of the action cell runs the action with the table as event
			// source and leaves the cell not in editing.
			click(lJTable, lCell.x + lCell.width / 2, lCell.y + lCell.height / 2);
			assertSame(lJTable, lSource[0]);
			assertFalse(lJTable.isEditing());
			return null;
		});
	}

	@Test
	public void rowNumbersComeFirstThroughTableModelWithLinenr() {
		Model lModel = new Model(new Class<?>[] { String.class }, new Object[][] { { "a" }, { "b" } });
		// TableModelWithLinenr puts a one-based, read-only row number column first, so table
		// column 1 is model column 0 for writes and tooltips.
		JTable lJTable = show(() -> new JTable(new TableModelWithLinenr(lModel)));
		edt(() -> {
			assertTrue(lJTable.getCellRenderer(1, 0) instanceof TableModelWithLinenr.RowNrRenderer);
			assertEquals("2", lJTable.getValueAtAsString(1, 0));
			assertFalse(lJTable.isCellEditable(1, 0));
			lJTable.setValueAtAsString("c", 1, 1);
			assertEquals("c", lModel.getValueAt(1, 0));
			assertEquals("tip 1,0", lJTable.getTooltipAt(1, 1));
			return null;
		});
	}

	@Test
	public void aModelExceptionIsShownInADialogAndSwallowedOnlyWhenAsked() {
		// A model that refuses every write lets the test check the dialog's message and whether
		// the exception reaches the caller.
		Model lModel = new Model(new Class<?>[] { Object.class }, new Object[][] { { "a" } }) {
			@Override public void setValueAt(Object value, int row, int column) { throw new IllegalStateException("refused " + value); }
		};
		JTable lJTable = show(() -> new JTable(lModel));
		String[] lMessage = new String[1];
		java.util.function.Predicate<java.awt.Container> lReadMessage = dialog -> {
			for (Component c : tree(dialog)) if (c instanceof javax.swing.JOptionPane) lMessage[0] = "" + ((javax.swing.JOptionPane)c).getMessage();
			return true;
		};
		// The timer stops after its click, so one clickLater is started per expected dialog; each
		// reads the JOptionPane message before pressing OK.
		clickLater("OK", lReadMessage);
		try {
			edt(() -> { lJTable.setValueAtAsString("b", 0, 0); return null; });
			fail("the exception is passed on");
		}
		catch (IllegalStateException e) {
			assertEquals("refused b", lMessage[0]);
		}
		clickLater("OK", lReadMessage);
		// With swallowing on, the dialog still shows but the exception stops there, and the model
		// keeps a.
		edt(() -> { lJTable.setSwallowSetValueExceptions(true); lJTable.setValueAtAsString("c", 0, 0); return null; });
		assertEquals("refused c", lMessage[0]);
		assertEquals("a", lModel.getValueAt(0, 0));
	}
}
