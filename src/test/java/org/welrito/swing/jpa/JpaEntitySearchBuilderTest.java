package org.welrito.swing.jpa;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.Before;
import org.junit.Test;
import org.welrito.swing.SwingUtilities;

/**
 * The search dialog, real and modal; the EntityManager comes from a client property of the parent.
 */
public class JpaEntitySearchBuilderTest {

	static EntityManager cEntityManager = Person.createEntityManager();
	JPanel iParent = new JPanel();

	@Before
	public void before() {
		Person.reset(cEntityManager);
		iParent.putClientProperty(EntityManager.class, cEntityManager);
	}

	/** the component of the dialog with that name, or else that text */
	static <C extends Component> C find(JDialog dialog, Class<C> type, String nameOrText) {
		for (Component lComponent : SwingUtilities.flattenComponentTree(dialog.getRootPane())) 
			if (type.isInstance(lComponent) && (nameOrText == null || nameOrText.equals(lComponent.getName()) || (lComponent instanceof AbstractButton && nameOrText.equals(((AbstractButton)lComponent).getText())))) 
				return type.cast(lComponent);
		throw new AssertionError("no " + nameOrText);
	}

	/** opens the dialog on the event thread and lets the user act once it shows */
	Person search(List<Person> found, Consumer<JDialog> user) throws Exception {
		List<Person> lResult = new ArrayList<Person>();
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			Timer lTimer = new Timer(50, null);
			lTimer.addActionListener(e -> {
				for (Window lWindow : Window.getWindows()) 
					if (lWindow.isShowing() && lWindow instanceof JDialog && "Find".equals(((JDialog)lWindow).getTitle())) {
						lTimer.stop();
						user.accept((JDialog)lWindow);
					}
			});
			lTimer.start();
			JpaEntitySearchBuilder<Person> lBuilder = JpaEntitySearchBuilder.obtainJpaEntitySearchBuilder(Person.class, "p");
			lResult.add(found == null ? lBuilder.searchSingleDialog(iParent, "Find") : lBuilder.searchSingleDialog(iParent, "Find", found));
			JpaEntitySearchBuilder.returnJpaEntitySearchBuilder(lBuilder);
		});
		return lResult.get(0);
	}

	@Test(timeout = 20000)
	public void okReturnsTheChosenMatchAndFillsTheFoundList() throws Exception {
		List<Person> lFound = new ArrayList<Person>();
		List<Integer> lListed = new ArrayList<Integer>();
		Person lPerson = search(lFound, d -> {
			find(d, JTextField.class, "city").setText("delft");
			find(d, JTextField.class, "name").setText("d'a"); // a quote: the values go in as parameters
			find(d, AbstractButton.class, "search").doClick();
			JList<?> lJList = find(d, JList.class, null);
			lListed.add(lJList.getModel().getSize());
			find(d, JTextField.class, "name").setText("");
			find(d, AbstractButton.class, "search").doClick();
			lJList.setSelectedIndex(1);
			find(d, AbstractButton.class, UIManager.getString("OptionPane.okButtonText")).doClick();
		});
		assertEquals(1, (int)lListed.get(0));
		assertEquals("D'Arcy", lPerson.getName());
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
		assertTrue(lFound.isEmpty());

		// the builder returned is obtained again: the criteria typed are still there
		List<String> lCity = new ArrayList<String>();
		search(null, d -> {
			lCity.add(find(d, JTextField.class, "city").getText());
			find(d, AbstractButton.class, UIManager.getString("OptionPane.cancelButtonText")).doClick();
		});
		assertEquals("utrecht", lCity.get(0));
		JpaEntitySearchBuilder<Person> lBuilder = JpaEntitySearchBuilder.obtainJpaEntitySearchBuilder(Person.class, "p");
		assertNotSame(lBuilder, JpaEntitySearchBuilder.obtainJpaEntitySearchBuilder(Person.class, "p"));
	}
}
