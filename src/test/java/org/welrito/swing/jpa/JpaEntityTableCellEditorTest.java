/*
 * Tests JpaEntityTableCellEditor through PersonCellEditor, a subclass that looks a Person up by
 * the id typed in its key field and, when iCandidates is set, offers the persons whose name
 * contains the key. before puts Anna into a one-cell DefaultTableModel shown by a JTable in a
 * visible frame, associates the shared EntityManager with the event thread and starts editing the
 * cell. Tests type a key and stop editing through type, answer any dialog the editor shows, and
 * read the chosen person back from the table model. after disposes the frame and removes the
 * association on the event thread.
 */
package org.welrito.swing.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.welrito.swing.SwingTestUtil.answer;
import static org.welrito.swing.SwingTestUtil.close;
import static org.welrito.swing.SwingTestUtil.find;
import static org.welrito.swing.SwingTestUtil.onEdt;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import nl.knowledgeplaza.util.jpa.EntityManagerFinderThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welrito.swing.table.JTable;
import org.welrito.swing.table.UseTableCellEditorAsTableCellRenderer;

/**
 * The cell editor through a caller's subclass, in a column of a table in a frame.
 */
public class JpaEntityTableCellEditorTest {

	/**
	 * Shared by all tests and used directly by PersonCellEditor's lookups.
	 */
	static EntityManager cEntityManager = Person.createEntityManager();
	List<Person> iPersons; // Anna, Bert, Carla, D'Arcy
	JFrame iFrame;
	JTable iJTable;
	DefaultTableModel iModel;
	/**
	 * JUnit makes a new test object for each test method, so each test gets a fresh editor with
	 * its flags at their defaults.
	 */
	PersonCellEditor iEditor = new PersonCellEditor();

	/** key is the id; candidates, when asked for, are the persons whose name holds the key */
	static class PersonCellEditor extends JpaEntityTableCellEditor<Person> {
		/**
		 * While false, findAllPossibleEntities returns null, so only the exact lookup by id can
		 * find a person.
		 */
		boolean iCandidates = false;
		protected String getEntityName() { return "Person"; }
		protected Class getEntityClass() { return Person.class; }
		protected Person findEntity() {
			String lKey = iKeyTextfield.getText();
			// Only an all-digit key is looked up, as an id. Keys such as "zz" or "a" give null
			// without a query, which leaves the candidate list to decide.
			return lKey.matches("[0-9]+") ? cEntityManager.find(Person.class, Long.valueOf(lKey)) : null;
		}
		protected void updateFields(Person entity) {
			// A null entity clears both fields.
			iKeyTextfield.setText(entity == null ? "" : "" + entity.getId());
			iDescriptionTextfield.setText(entity == null ? "" : entity.getName());
		}
		protected List<Person> findAllPossibleEntities() {
			// Case-insensitive substring match on the name, ordered by id. For example, "a"
			// matches Anna, Carla and D'Arcy (3 candidates, Carla at index 1), "rc" matches only
			// D'Arcy and "zz" matches nobody.
			return !iCandidates ? null : cEntityManager.createQuery("select p from Person p where lower(p.name) like :key order by p.id", Person.class)
				.setParameter("key", "%" + iKeyTextfield.getText().toLowerCase() + "%").getResultList();
		}
	}

	@Before
	public void before() throws Exception {
		iPersons = Person.reset(cEntityManager);
		onEdt(() -> {
			EntityManagerFinderThread.associateWithCurrentThread(cEntityManager);
			// One row, one column, holding Anna.
			iModel = new DefaultTableModel(new Object[][] { { iPersons.get(0) } }, new Object[] { "person" });
			iJTable = new JTable(iModel);
			iJTable.getColumnModel().getColumn(0).setCellEditor(iEditor);
			iFrame = new JFrame();
			iFrame.add(new JScrollPane(iJTable));
			iFrame.setSize(400, 200);
			iFrame.setVisible(true);
			// Starts editing on the event thread, so the editor's key field is in the table when a
			// test types into it.
			return iJTable.editCellAt(0, 0);
		});
	}

	@After
	public void after() throws Exception {
		onEdt(() -> { iFrame.dispose(); EntityManagerFinderThread.deassociateFromCurrentThread(); return null; });
	}

	private boolean type(String key) throws Exception {
		// Returns whether stopCellEditing accepted the key. false means the table stays in editing
		// mode.
		return onEdt(() -> { iEditor.iKeyTextfield.setText(key); return iJTable.getCellEditor().stopCellEditing(); });
	}

	@Test
	public void aTypedKeyPutsTheFoundEntityIntoTheModel() throws Exception {
		// Bert's id is found, so editing stops and the model cell now holds Bert.
		assertTrue(type("" + iPersons.get(1).getId()));
		assertEquals("Bert", iModel.getValueAt(0, 0).toString());
		// a key that finds nothing gives an error only when asked for
		onEdt(() -> iJTable.editCellAt(0, 0));
		// Editing has to be started again because the stop above ended it. With this flag set, a
		// failed lookup shows a message.
		iEditor.setErrorWhenNothingFound(true);
		// "999" is numeric but matches no id: the editor shows an option pane naming the key and
		// refuses to stop editing.
		assertFalse(answer(() -> type("999"), d -> {
			assertEquals("Nothing found: 999", find(d, javax.swing.JOptionPane.class, null).getMessage());
			close(d);
		}));
		assertTrue(iJTable.isEditing());
	}

	@Test
	public void severalCandidatesPopUpAList() throws Exception {
		iEditor.iCandidates = true;
		// No id match and no candidates: the stop is refused without a dialog, since type runs
		// outside answer and a modal window would block it.
		assertFalse(type("zz"));
		assertFalse(answer(() -> type("a"), d -> {
			javax.swing.JList<?> lJList = find(d, javax.swing.JList.class, null);
			assertEquals(3, lJList.getModel().getSize());
			// Escape on the candidate list closes the popup without a choice, so the stop is
			// refused and editing continues.
			javax.swing.SwingUtilities.processKeyBindings(new KeyEvent(lJList, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, (char)27));
		}));
		assertTrue(iJTable.isEditing());
		assertTrue(answer(() -> type("a"), d -> {
			javax.swing.JList<?> lJList = find(d, javax.swing.JList.class, null);
			lJList.setSelectedIndex(1);
			// Enter takes the selected candidate, Carla at index 1, and editing stops.
			javax.swing.SwingUtilities.processKeyBindings(new KeyEvent(lJList, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		}));
		assertEquals("Carla", iModel.getValueAt(0, 0).toString());
		// a single candidate is taken as it is
		onEdt(() -> iJTable.editCellAt(0, 0));
		// "rc" has exactly one candidate, D'Arcy, which is taken without showing a list.
		assertTrue(type("rc"));
		assertEquals("D'Arcy", iModel.getValueAt(0, 0).toString());
	}

	@Test
	public void theSearchButtonFillsTheFieldsWithTheChosenEntity() throws Exception {
		// The search button opens the search dialog. Searching name "bert" and confirming the
		// first match writes Bert's id and name into the editor's two fields.
		answer(() -> { iEditor.iSearchButton.doClick(); return null; }, d -> {
			find(d, JTextField.class, "name").setText("bert");
			find(d, JButton.class, "search").doClick();
			find(d, javax.swing.JList.class, null).setSelectedIndex(0);
			find(d, JButton.class, "OK").doClick();
		});
		assertEquals("" + iPersons.get(1).getId(), iEditor.iKeyTextfield.getText());
		assertEquals("Bert", iEditor.iDescriptionTextfield.getText());
	}

	@Test
	public void asRendererItShowsKeyAndDescriptionReadOnlyAndItsPartsFollowTheFlags() throws Exception {
		onEdt(() -> {
			PersonCellEditor lRenderer = new PersonCellEditor();
			// The editor itself serves as the renderer through the wrapper, so the rendered
			// component is its own panel.
			iJTable.getColumnModel().getColumn(0).setCellRenderer(new UseTableCellEditorAsTableCellRenderer(lRenderer));
			assertSame(lRenderer.iJPanel, iJTable.prepareRenderer(iJTable.getCellRenderer(0, 0), 0, 0));
			assertEquals("" + iPersons.get(0).getId(), lRenderer.iKeyTextfield.getText());
			assertEquals("Anna", lRenderer.iDescriptionTextfield.getText());
			// Used as a renderer, both fields are read-only.
			assertFalse(lRenderer.iKeyTextfield.isEditable() || lRenderer.iDescriptionTextfield.isEditable());
			// The height is compared with the row height, so the button does not make the cell
			// taller than the row.
			assertTrue(lRenderer.iJPanel.getPreferredSize().height <= iJTable.getRowHeight()); // the image-only button does not make it taller than the row
			// a selected row, then an unselected one: each gets its own background
			assertEquals(iJTable.getSelectionBackground(), iJTable.getCellRenderer(0, 0).getTableCellRendererComponent(iJTable, iPersons.get(0), true, false, 0, 0).getBackground());
			// The same component is reused for each call, so the background is set anew from the
			// selected flag each time.
			assertEquals(iJTable.getBackground(), iJTable.getCellRenderer(0, 0).getTableCellRendererComponent(iJTable, iPersons.get(0), false, false, 0, 0).getBackground());

			List<?> lParts = List.of(lRenderer.iJPanel.getComponents());
			// By default the panel holds key field, search button and description field, in that
			// order.
			assertEquals(List.of(lRenderer.iKeyTextfield, lRenderer.iSearchButton, lRenderer.iDescriptionTextfield), lParts);
			// The with-methods chain. Hiding description and search and showing the link leaves
			// the key field and link button.
			lRenderer.withShowDescription(false).withShowLink(true).withShowSearch(false);
			assertEquals(List.of(lRenderer.iKeyTextfield, lRenderer.iLinkButton), List.of(lRenderer.iJPanel.getComponents()));
			lRenderer.setShowSearch(true);
			// Turning editable off hides the search button although showSearch was just set to
			// true.
			lRenderer.setEditable(false);
			assertFalse(lRenderer.iSearchButton.isVisible());
			return null;
		});
	}

	@Test
	public void popupSelectionWindowReturnsTheDoubleClickedEntity() throws Exception {
		// An empty list gives null and a one-element list gives that element, both without opening
		// a window.
		assertNull(iEditor.popupSelectionWindow(List.of(), null));
		assertSame(iPersons.get(2), iEditor.popupSelectionWindow(List.of(iPersons.get(2)), null));
		// The function supplies each row's label. Here Bert shows as "Bert (Delft)".
		Person lChosen = answer(() -> iEditor.popupSelectionWindow(iPersons, p -> p.getName() + " (" + p.getCity() + ")"), d -> {
			javax.swing.JList lJList = find(d, javax.swing.JList.class, null);
			assertEquals("Bert (Delft)", ((javax.swing.JLabel)lJList.getCellRenderer().getListCellRendererComponent(lJList, iPersons.get(1), 1, false, false)).getText());
			lJList.setSelectedIndex(3);
			// A click event with click count 2 on the selected index 3 chooses D'Arcy and closes
			// the window.
			lJList.dispatchEvent(new MouseEvent(lJList, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		assertSame(iPersons.get(3), lChosen);
		// Closing the window without a choice returns null.
		assertNull(answer(() -> iEditor.popupSelectionWindow(iPersons, null), d -> close(d)));
	}
}
