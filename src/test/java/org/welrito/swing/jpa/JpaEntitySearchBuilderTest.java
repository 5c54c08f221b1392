/*
 * Drives the real, modal search dialog of JpaEntitySearchBuilder over the Person rows, with the
 * dialog finding its EntityManager through a client property of the parent panel. Each test calls
 * search, which opens the dialog on the event thread through answer and gives the shown JDialog to
 * a lambda that types criteria, clicks and closes it. The dialog's result comes back as the return
 * value. Builders are obtained and handed back per entity class and alias, so criteria typed in
 * one search are still there when the same builder is obtained again.
 */
package org.welrito.swing.jpa;

import static org.junit.Assert.*;
import static org.welrito.swing.SwingTestUtil.answer;
import static org.welrito.swing.SwingTestUtil.find;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.Before;
import org.junit.Test;

/**
 * The search dialog, real and modal; the EntityManager comes from a client property of the parent.
 */
public class JpaEntitySearchBuilderTest {

	/**
	 * Shared by all tests. before resets the rows, so each test starts from the same four persons.
	 */
	static EntityManager cEntityManager = Person.createEntityManager();
	JPanel iParent = new JPanel();

	@Before
	public void before() {
		Person.reset(cEntityManager);
		// No EntityManager is associated with a thread here, so the dialog can only reach it
		// through this property of the parent it is opened on.
		iParent.putClientProperty(EntityManager.class, cEntityManager);
	}

	/** opens the dialog on the event thread and lets the user act once it shows */
	Person search(List<Person> found, Consumer<JDialog> user) throws Exception {
		return answer(() -> {
			JpaEntitySearchBuilder<Person> lBuilder = JpaEntitySearchBuilder.obtainJpaEntitySearchBuilder(Person.class, "p");
			// A null list picks the overload without a found list. The other overload also fills
			// the given list with the matches of the last search.
			Person lPerson = (found == null ? lBuilder.searchSingleDialog(iParent, "Find") : lBuilder.searchSingleDialog(iParent, "Find", found));
			// The builder is handed back before the result is returned, so a later obtain for
			// Person and "p" can get this same builder with its criteria.
			JpaEntitySearchBuilder.returnJpaEntitySearchBuilder(lBuilder);
			return lPerson;
		}, user);
	}

	@Test(timeout = 20000)
	public void okReturnsTheChosenMatchAndFillsTheFoundList() throws Exception {
		List<Person> lFound = new ArrayList<Person>();
		List<Integer> lListed = new ArrayList<Integer>();
		Person lPerson = search(lFound, d -> {
			find(d, JTextField.class, "city").setText("delft");
			// City delft together with name d'a matches only D'Arcy, so the first listing has size
			// 1. The quote going through shows the values are bound as parameters instead of
			// pasted into the query text.
			find(d, JTextField.class, "name").setText("d'a"); // a quote: the values go in as parameters
			find(d, AbstractButton.class, "search").doClick();
			JList<?> lJList = find(d, JList.class, null);
			lListed.add(lJList.getModel().getSize());
			// With the name criterion cleared, the Delft search lists Bert and D'Arcy in that
			// order, so index 1 selects D'Arcy.
			find(d, JTextField.class, "name").setText("");
			find(d, AbstractButton.class, "search").doClick();
			lJList.setSelectedIndex(1);
			find(d, AbstractButton.class, UIManager.getString("OptionPane.okButtonText")).doClick();
		});
		assertEquals(1, (int)lListed.get(0));
		assertEquals("D'Arcy", lPerson.getName());
		// The found list holds the matches of the last search only, not those of the first one.
		assertEquals("[Bert, D'Arcy]", lFound.toString());
	}

	@Test(timeout = 20000)
	public void cancelReturnsNullAndTheReturnedBuilderIsReusedWithItsCriteria() throws Exception {
		List<Person> lFound = new ArrayList<Person>();
		assertNull(search(lFound, d -> {
			find(d, JTextField.class, "city").setText("utrecht");
			find(d, AbstractButton.class, "search").doClick();
			find(d, JList.class, null).setSelectedIndex(0);
			find(d, AbstractButton.class, UIManager.getString("OptionPane.cancelButtonText")).doClick();
		}));
		// Cancel returns null and leaves the found list empty, although a search ran and a row was
		// selected.
		assertTrue(lFound.isEmpty());

		// the builder returned is obtained again: the criteria typed are still there
		List<String> lCity = new ArrayList<String>();
		search(null, d -> {
			lCity.add(find(d, JTextField.class, "city").getText());
			find(d, AbstractButton.class, UIManager.getString("OptionPane.cancelButtonText")).doClick();
		});
		assertEquals("utrecht", lCity.get(0));
		JpaEntitySearchBuilder<Person> lBuilder = JpaEntitySearchBuilder.obtainJpaEntitySearchBuilder(Person.class, "p");
		// Without handing the first one back, a second obtain gets a different builder.
		assertNotSame(lBuilder, JpaEntitySearchBuilder.obtainJpaEntitySearchBuilder(Person.class, "p"));
	}
}
