/*
 * Tests JpaObjectNavigatorBar placed in a frame, with a fresh EntityManager associated with the
 * event thread as an application would do it. before builds the bar over Person, with id as key
 * and name as alternate field, records each entity the model reports in iEntity, and wraps a label
 * in the bar's blocking glass pane. Clicks run on the event thread through click. When an action
 * opens an option dialog, answered records its title and message in iMessage and presses the named
 * button. committed and elsewhere read and write through separate EntityManagers, so the tests
 * check what actually reached the database, apart from the bar's own persistence context.
 */
package org.welrito.swing.jpa;

import static org.junit.Assert.*;
import static org.welrito.swing.SwingTestUtil.*;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import nl.knowledgeplaza.util.jpa.EntityManagerChangeCount;
import nl.knowledgeplaza.util.jpa.EntityManagerFinderThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welrito.swing.StatusBar;
import org.welrito.swing.SwingUtilities;
import org.welrito.swing.glasspane.FoggedGlasspane;

/**
 * The bar in a frame, its EntityManager associated with the event thread as an application does;
 * the buttons are clicked and the dialogs answered.
 */
public class JpaObjectNavigatorBarTest {

	/**
	 * Button texts come from the look and feel, so find matches the labels the option dialogs
	 * actually show.
	 */
	static final String YES = UIManager.getString("OptionPane.yesButtonText"), NO = UIManager.getString("OptionPane.noButtonText");
	static final String CANCEL = UIManager.getString("OptionPane.cancelButtonText"), OK = UIManager.getString("OptionPane.okButtonText");
	EntityManager iEntityManager;
	List<Person> iPersons; // Anna, Bert, Carla, D'Arcy in id order
	JpaObjectNavigatorBar<Person> iBar;
	JpaObjectNavigatorModel<Person> iModel;
	FoggedGlasspane iBlocked;
	JFrame iFrame;
	/**
	 * Set on each entityChanged. It is null after a delete.
	 */
	Person iEntity; // the last one the model told
	String iMessage; // the last dialog's title and message

	@Before
	public void before() throws Exception {
		iEntityManager = Person.createEntityManager();
		iPersons = Person.reset(iEntityManager);
		// Detaches the rows reset just wrote, so the model reads its entities itself.
		iEntityManager.clear();
		onEdt(() -> {
			EntityManagerFinderThread.associateWithCurrentThread(iEntityManager);
			iBar = new JpaObjectNavigatorBar<Person>(Person.class, "id", "getId", new String[] { "name" });
			iModel = iBar.getModel();
			iModel.addJpaObjectNavigatorListener(new JpaObjectNavigatorModel.JpaObjectNavigatorListenerDefaultImpl<Person>() {
				public void entityChanged(JpaObjectNavigatorModel.EntityChangeEvent<Person> e) { iEntity = e.getEntity(); }
			});
			JPanel lPanel = new JPanel(new BorderLayout());
			lPanel.add(iBar, BorderLayout.NORTH);
			// addHandleBlocking wraps the label in a glass pane. Its first child is what the busy
			// test checks for visibility while an operation runs.
			lPanel.add(iBlocked = (FoggedGlasspane)iBar.addHandleBlocking(new JLabel("the entity")), BorderLayout.CENTER);
			iFrame = SwingUtilities.createJFrame(lPanel, 900, 300);
			return null;
		});
	}

	@After
	public void after() throws Exception {
		onEdt(() -> { iFrame.dispose(); EntityManagerFinderThread.deassociateFromCurrentThread(); return null; });
		// Closed only after the frame is gone and the association removed.
		iEntityManager.close();
	}

	String name() {
		return iEntity == null ? null : iEntity.getName();
	}

	/** the committed state, read by another EntityManager */
	Person committed(Person person) {
		EntityManager lEntityManager = Person.createEntityManager();
		try {
			// A separate EntityManager has its own cache, so find reads the committed row, or null
			// once it is deleted.
			return lEntityManager.find(Person.class, person.getId());
		}
		finally {
			lEntityManager.close();
		}
	}

	/** a committed change by another EntityManager */
	void elsewhere(String jpql, Person person) {
		EntityManager lEntityManager = Person.createEntityManager();
		lEntityManager.getTransaction().begin();
		// The JPQL must bind :id. The commit in this separate transaction is not seen by the bar's
		// EntityManager until it reads again.
		lEntityManager.createQuery(jpql).setParameter("id", person.getId()).executeUpdate();
		lEntityManager.getTransaction().commit();
		lEntityManager.close();
	}

	void click(AbstractButton button) throws Exception {
		onEdt(() -> { button.doClick(); return null; });
	}

	/** runs the action on the event thread and answers the dialog it shows with the button of that text */
	void answered(Runnable action, String answer) throws Exception {
		answer(() -> { action.run(); return null; }, d -> {
			iMessage = d.getTitle() + ": " + find(d, JOptionPane.class, null).getMessage();
			// Presses the button whose text equals answer, closing the dialog so answer can
			// return.
			find(d, AbstractButton.class, answer).doClick();
		});
	}

	void click(AbstractButton button, String answer) throws Exception {
		answered(button::doClick, answer);
	}

	/** in the search dialog the button opens (a field named after each attribute): criterion city, pick the index, OK */
	void search(JButton button, String city, int index) throws Exception {
		answer(() -> { button.doClick(); return null; }, d -> {
			// Every named text field is cleared except the one named city, so the city is the only
			// criterion.
			for (Component lComponent : SwingUtilities.flattenComponentTree(d.getRootPane())) 
				if (lComponent instanceof JTextField && lComponent.getName() != null) 
					((JTextField)lComponent).setText("city".equals(lComponent.getName()) ? city : "");
			find(d, JButton.class, "Search").doClick();
			find(d, JList.class, null).setSelectedIndex(index);
			find(d, JButton.class, OK).doClick();
		});
	}

	@Test(timeout = 60000)
	public void buttonsActOnTheModelDeleteIsConfirmedAndErrorsShowInADialog() throws Exception {
		List<String> lNames = new ArrayList<String>();
		for (JButton lButton : new JButton[] { iBar.iFirst, iBar.iNext, iBar.iLast, iBar.iPrevious }) {
			click(lButton);
			lNames.add(name());
		}
		// First, Next, Last, then Previous from the last row gives this order.
		assertEquals(Arrays.asList("Anna", "Bert", "D'Arcy", "Carla"), lNames);
		// Carla is the current person, renamed in another EntityManager. Load rereads her, so the
		// bar shows the committed name.
		elsewhere("update Person p set p.name = 'Carola' where p.id = :id", iPersons.get(2));
		click(iBar.iLoad);
		assertEquals("Carola", name());

		// Delete asks first. NO keeps the row and YES deletes it and leaves no current entity.
		click(iBar.iDelete, NO);
		assertNotNull(committed(iPersons.get(2)));
		click(iBar.iDelete, YES);
		assertNull(committed(iPersons.get(2)));
		assertNull(iEntity);
		// Without a current entity, delete and save are disabled.
		assertFalse(iBar.iDelete.isEnabled() || iBar.iSave.isEnabled());

		// New reports a fresh Person, and Save persists it.
		click(iBar.iNew);
		Person lPerson = iEntity;
		lPerson.setName("Eve");
		click(iBar.iSave);
		assertEquals("Eve", committed(lPerson).getName());

		click(iBar.iFirst);
		elsewhere("delete from Person p where p.id = :id", iPersons.get(0));
		// Anna was deleted elsewhere, so Load fails. The bar shows the failure in a dialog titled
		// with the exception's simple class name.
		click(iBar.iLoad, OK); // Anna is gone: the model fails
		assertTrue(iMessage, iMessage.startsWith("EntityNotFoundException: "));
	}

	@Test(timeout = 60000)
	public void quickSearchByKeyOrAlternateFieldOnEnterAndFromCode() throws Exception {
		JTextField lField = iBar.iQuickSearch;
		// All digits, so the text is taken as an id. A successful search clears the field.
		onEdt(() -> { lField.setText("" + iPersons.get(2).getId()); lField.postActionEvent(); return null; });
		assertEquals("Carla", name());
		assertEquals("", lField.getText());
		// "Bert" is not an id and is found by the alternate name field. The following empty text
		// changes nothing.
		onEdt(() -> { lField.setText("Bert"); lField.postActionEvent(); lField.setText(""); lField.postActionEvent(); return null; });
		assertEquals("Bert", name()); // the empty text is ignored
		// No match shows an error dialog, and the current person stays Bert.
		answered(() -> { lField.setText("Nobody"); lField.postActionEvent(); }, OK);
		assertEquals("ERROR: Nothing found", iMessage);
		assertEquals("Bert", name());

		onEdt(() -> { iBar.doQuickSearch("D'Arcy"); return null; });
		// Polls until the model reports D'Arcy, instead of assuming the result is there when onEdt
		// returns.
		waitFor(() -> "D'Arcy".equals(name()));
		iMessage = null;
		answered(() -> iBar.doQuickSearch("Nobody"), OK); // the same from code
		assertEquals("ERROR: Nothing found", iMessage);
	}

	@Test(timeout = 60000)
	public void filterShowsTheSliderWhichMovesThroughItAndSearchClearsIt() throws Exception {
		// The filter dialog lists the Utrecht persons, and index 1, Carla, is chosen. The list
		// becomes the filter and the button gives way to the slider panel.
		search(iBar.iFilterButton, "utrecht", 1);
		assertTrue(iModel.isFiltering());
		assertEquals("Carla", name());
		assertFalse(iBar.iFilterButton.isVisible());
		assertTrue(iBar.iFilterSliderPanel.isVisible());
		// The slider counts from 1. Two filtered persons give minimum 1 and maximum 2, and Carla
		// at filter index 1 gives value 2.
		assertEquals(Arrays.asList(1, 2, 2), Arrays.asList(iBar.iFilterSlider.getMinimum(), iBar.iFilterSlider.getMaximum(), iBar.iFilterSlider.getValue()));
		// Moving the slider to 1 moves the model to the first filtered person, Anna.
		onEdt(() -> { iBar.iFilterSlider.setValue(1); return null; });
		assertEquals("Anna", name());
		click(iBar.iNext);
		assertEquals(2, iBar.iFilterSlider.getValue()); // the slider follows the model
		// The cancel image button clears the filter and brings the filter button back.
		click(iBar.iFilterSliderCancelImagebutton);
		assertFalse(iModel.isFiltering());
		assertTrue(iBar.iFilterButton.isVisible());
		assertFalse(iBar.iFilterSliderPanel.isVisible());

		onEdt(() -> { iModel.doFilter(Arrays.asList(iPersons.get(0), iPersons.get(2)), null); return null; });
		// A filter set from code is dropped by a plain search: the chosen D'Arcy becomes current
		// and the filter button shows again.
		search(iBar.iSearch, "delft", 1);
		assertFalse(iModel.isFiltering());
		assertEquals("D'Arcy", name());
		assertTrue(iBar.iFilterButton.isVisible());
	}

	@Test(timeout = 60000)
	public void presetFiltersFillTheComboboxAndAChoiceIsAppliedAndReset() throws Exception {
		assertFalse(iBar.iPresetFiltersCombobox.isVisible());
		// Keys are where clauses using alias e, values are labels. Once there is a preset, the
		// combobox appears.
		onEdt(() -> { iModel.setPresetFilters(Collections.singletonMap("e.city = 'Delft'", "In Delft")); return null; });
		assertTrue(iBar.iPresetFiltersCombobox.isVisible());
		// Item 0 is a prompt, so the presets start at index 1.
		assertEquals(Arrays.asList("Preset filter...", "In Delft"), Arrays.asList(iBar.iPresetFiltersCombobox.getItemAt(0), iBar.iPresetFiltersCombobox.getItemAt(1)));
		// Choosing the preset filters on Delft (Bert, D'Arcy) and goes to Bert. The combobox then
		// returns to its prompt.
		onEdt(() -> { iBar.iPresetFiltersCombobox.setSelectedIndex(1); return null; });
		assertTrue(iModel.isFiltering());
		assertEquals("Bert", name());
		assertEquals(2, iBar.iFilterSlider.getMaximum());
		assertEquals(0, iBar.iPresetFiltersCombobox.getSelectedIndex());
	}

	@Test(timeout = 60000)
	public void pendingChangesAskYesSavesNoDiscardsCancelStays() throws Exception {
		click(iBar.iFirst);
		iEntity.setName("A1");
		// Anna has an unsaved change, so Next asks. CANCEL stays on Anna, and the message names
		// the changed attribute as "Person <id>: name".
		click(iBar.iNext, CANCEL);
		assertEquals("A1", name());
		assertTrue(iMessage, iMessage.contains("Person " + iPersons.get(0).getId() + ": name"));
		// NO discards the change and moves on. The committed name is still Anna.
		click(iBar.iNext, NO);
		assertEquals("Bert", name());
		assertEquals("Anna", committed(iPersons.get(0)).getName());
		iEntity.setName("B1");
		// YES saves Bert's change and then moves on to Carla.
		click(iBar.iNext, YES);
		assertEquals("Carla", name());
		assertEquals("B1", committed(iPersons.get(1)).getName());

		// saving not allowed: nothing asked, the changes go
		onEdt(() -> { iModel.setAllowSave(false); iEntity.setName("C1"); iBar.iNext.doClick(); return null; });
		assertEquals("D'Arcy", name());
		assertEquals("Carla", committed(iPersons.get(2)).getName());
		// Checked on the event thread, where the EntityManager is associated.
		assertFalse(onEdt(EntityManagerChangeCount::hasPendingChanges));
	}

	@Test(timeout = 60000)
	public void flagsShowHideEnableDisableAndBusyFogs() throws Exception {
		assertFalse(iBar.iSave.isEnabled() || iBar.iDelete.isEnabled()); // no entity
		List<Boolean> lWhileBusy = new ArrayList<Boolean>();
		iModel.addJpaObjectNavigatorListener(new JpaObjectNavigatorModel.JpaObjectNavigatorListenerDefaultImpl<Person>() {
			public void entityChanged(JpaObjectNavigatorModel.EntityChangeEvent<Person> e) {
				// Captured during entityChanged, while the model is still busy: fog shown, Next
				// and Search disabled.
				lWhileBusy.addAll(Arrays.asList(iBlocked.getComponent(0).isVisible(), iBar.iNext.isEnabled(), iBar.iSearch.isEnabled()));
			}
		});
		click(iBar.iFirst);
		// One entity change gives exactly these three values.
		assertEquals(Arrays.asList(true, false, false), lWhileBusy);
		assertFalse(iBlocked.getComponent(0).isVisible());
		assertTrue(iBar.iNext.isEnabled() && iBar.iSave.isEnabled() && iBar.iDelete.isEnabled());

		// These four flags hide their buttons and the quick search field. Save and delete are
		// governed by other flags and stay visible.
		onEdt(() -> { iModel.setAllowNew(false); iModel.setAllowNavigation(false); iModel.setAllowSearch(false); iModel.setAllowQuicksearch(false); return null; });
		for (Component lComponent : new Component[] { iBar.iNew, iBar.iLoad, iBar.iFirst, iBar.iPrevious, iBar.iNext, iBar.iLast, iBar.iSearch, iBar.iFilterButton, iBar.iQuickSearch }) 
			assertFalse(lComponent.isVisible());
		assertTrue(iBar.iSave.isVisible() && iBar.iDelete.isVisible());
	}

	@Test(timeout = 60000)
	public void simpleNavigatorHasBarComponentStatusBarAndTellsEachEntity() throws Exception {
		List<Object> lTold = new ArrayList<Object>();
		JLabel lComponent = new JLabel("the entity");
		// The navigator holds the bar, the given component and a status bar, and passes each
		// entity it reports to the consumer, here lTold::add.
		JFrame lFrame = onEdt(() -> SwingUtilities.createJFrame(new JpaSimpleObjectNavigator<Person>(Person.class, "id", "getId", new String[] { "name" }, "p", lComponent, true, lTold::add), 900, 300));
		try {
			JpaSimpleObjectNavigator<?> lNavigator = (JpaSimpleObjectNavigator<?>)lFrame.getContentPane().getComponent(0);
			assertEquals(1, lTold.size());
			// The first entity reported is a new, unsaved Person, so its id is null.
			assertNull(((Person)lTold.get(0)).getId()); // a new one
			click(lNavigator.getJpaObjectNavigatorBar().iLast);
			assertEquals("D'Arcy", lTold.get(1).toString());
			StatusBar lStatusBar = find(lNavigator, StatusBar.class, null);
			// Validating lays the frame out, so the y positions compared next are set.
			onEdt(() -> { lFrame.validate(); return null; });
			// Top to bottom: bar, component, status bar.
			assertTrue(lNavigator.getJpaObjectNavigatorBar().getY() < lComponent.getY() && lComponent.getY() < lStatusBar.getY());
		}
		finally {
			// Disposed in finally, so a failed assertion does not leave the frame open.
			onEdt(() -> { lFrame.dispose(); return null; });
		}
	}
}
