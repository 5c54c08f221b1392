package org.welrito.swing.jpa;

import javax.persistence.EntityManager;
import javax.swing.JTextField;

import nl.knowledgeplaza.util.jpa.EntityManagerFinderThread;

import org.welrito.swing.SwingUtilities;

/**
 * The README's example: a navigator over a few Person rows of an in-memory H2 database. The name
 * field edits the current person (Enter), the bar's Save stores it.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		EntityManager lEntityManager = Person.createEntityManager();
		Person.reset(lEntityManager);
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			// the navigator's model uses the EntityManager associated with the event thread
			EntityManagerFinderThread.associateWithCurrentThread(lEntityManager);
			JTextField lName = new JTextField(20);
			// A one-element array, because the lambdas below must replace the current person and a
			// local captured by a lambda has to be effectively final.
			Person[] lCurrent = new Person[1];
			lName.addActionListener(e -> lCurrent[0].setName(lName.getText()));
			JpaSimpleObjectNavigator<Person> lNavigator = new JpaSimpleObjectNavigator<Person>(Person.class, "id", "getId", new String[] { "name" }, "p", lName, false, entity -> {
				lCurrent[0] = (Person)entity;
				// A null entity empties the field, so Enter needs a person to have been told
				// first.
				lName.setText(lCurrent[0] == null ? "" : lCurrent[0].getName());
			});
			SwingUtilities.createJFrame(lNavigator, 900, 200).setTitle("Persons");
		});
	}
}
