/*
 * Tests JpaObjectNavigatorModel directly on the test thread, with a fresh EntityManager associated
 * with that thread before each test and removed after it. Recorder, a listener, keeps the last
 * entity reported and the last filter, counts allowEntityChange questions and permissionsChanged
 * calls, and answers allowEntityChange and allowDelete from flags the tests switch. Saved state is
 * checked through committed, which reads with a separate EntityManager. ddl changes the schema in
 * a transaction of its own.
 */
package org.welrito.swing.jpa;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import javax.swing.JLabel;
import javax.swing.JPanel;

import nl.knowledgeplaza.util.Internationalization;
import nl.knowledgeplaza.util.jpa.EntityManagerChangeCount;
import nl.knowledgeplaza.util.jpa.EntityManagerFinder;
import nl.knowledgeplaza.util.jpa.EntityManagerFinderThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The model on a real EntityManager, associated with the test thread as an application does.
 */
public class JpaObjectNavigatorModelTest {

	EntityManager iEntityManager;
	List<Person> iPersons; // Anna, Bert, Carla, D'Arcy in id order
	JpaObjectNavigatorModel<Person> iModel;
	/**
	 * A new Recorder for each test, because JUnit makes a new test object per method.
	 */
	Recorder iRecorder = new Recorder();

	/** records what the model tells; allows what its flags allow */
	static class Recorder extends JpaObjectNavigatorModel.JpaObjectNavigatorListenerDefaultImpl<Person> {
		Person iEntity;
		boolean iAllow = true, iAllowDelete = true, iBusySeen;
		int iAsked, iPermissionsChanged;
		List<Object> iFilter;
		/**
		 * Counts every question, allowed or not, so tests can see which moves asked.
		 */
		public boolean allowEntityChange() { iAsked++; return iAllow; }
		public void entityChanged(JpaObjectNavigatorModel.EntityChangeEvent<Person> e) {
			iEntity = e.getEntity();
			JpaObjectNavigatorModel<?> lModel = (JpaObjectNavigatorModel<?>)e.getSource();
			// Records whether, during the notification, the model was busy with new and save
			// disabled.
			iBusySeen = lModel.isBusy() && !lModel.getEnableNew() && !lModel.getEnableSave();
		}
		public boolean allowDelete(Person entity) { return iAllowDelete; }
		public void permissionsChanged() { iPermissionsChanged++; }
		public void filterChanged(List<Object> filter) { iFilter = filter; }
	}

	@Before
	public void before() {
		iEntityManager = Person.createEntityManager();
		iPersons = Person.reset(iEntityManager);
		// Detaches the rows reset just wrote, so the model loads its own instances.
		iEntityManager.clear();
		EntityManagerFinderThread.associateWithCurrentThread(iEntityManager);
		iModel = new JpaObjectNavigatorModel<Person>(Person.class, "id", "getId", new String[] { "name" });
		iModel.addJpaObjectNavigatorListener(iRecorder);
	}

	@After
	public void after() {
		EntityManagerFinderThread.deassociateFromCurrentThread();
		iEntityManager.close();
	}

	/** the committed state, read by another EntityManager */
	Person committed(Long id) {
		EntityManager lEntityManager = Person.createEntityManager();
		try {
			return lEntityManager.find(Person.class, id);
		}
		finally {
			lEntityManager.close();
		}
	}

	String name() {
		return iRecorder.iEntity == null ? null : iRecorder.iEntity.getName();
	}

	@Test
	public void navigatesInPrimaryKeyOrderAndStaysAtTheEnds() {
		List<String> lNames = new ArrayList<String>();
		// Previous right after First and Next right after Last try to move past an end.
		for (Runnable lStep : new Runnable[] { iModel::doFirst, iModel::doPrevious, iModel::doNext, iModel::doLast, iModel::doNext, iModel::doPrevious }) {
			lStep.run();
			lNames.add(name());
		}
		assertEquals(Arrays.asList("Anna", "Anna", "Bert", "D'Arcy", "D'Arcy", "Carla"), lNames);
		// Only four of the six steps move: First, Next, Last and the final Previous.
		assertEquals(4, iRecorder.iAsked); // staying put changes nothing, so asks nothing
	}

	@Test
	public void newIsPersistedAndChangesAreUpdatedOnSave() {
		// No current entity, so there is nothing to save and doSave returns false.
		assertFalse(iModel.doSave()); // nothing to save
		iModel.doNew();
		Person lPerson = iRecorder.iEntity;
		// A new entity gets its id only when it is saved.
		assertNull(lPerson.getId());
		lPerson.setName("Eve");
		assertTrue(iModel.doSave());
		assertEquals("Eve", committed(lPerson.getId()).getName());
		lPerson.setName("Eva");
		// The second save updates the row inserted by the first.
		iModel.doSave();
		assertEquals("Eva", committed(lPerson.getId()).getName());
		assertFalse(EntityManagerChangeCount.hasPendingChanges());
	}

	@Test
	public void aSaveWhoseCommitFailedCanBeRepeated() {
		// The check constraint makes the commit fail for the name 'bad'.
		ddl("alter table PERSON add constraint NOT_BAD check (NAME <> 'bad')");
		try {
			iModel.doFirst();
			iRecorder.iEntity.setName("bad");
			try {
				iModel.doSave();
				fail();
			} catch (RuntimeException e) { }
			iRecorder.iEntity.setName("good");
			// The same entity, corrected, saves and commits after the failed attempt.
			assertTrue(iModel.doSave());
			assertEquals("good", committed(iPersons.get(0).getId()).getName());
		} finally {
			// Dropped in finally, so later saves in other tests do not meet the constraint.
			ddl("alter table PERSON drop constraint NOT_BAD");
		}
	}

	private void ddl(String statement) {
		EntityManager lEntityManager = Person.createEntityManager();
		lEntityManager.getTransaction().begin();
		lEntityManager.createNativeQuery(statement).executeUpdate();
		lEntityManager.getTransaction().commit();
		lEntityManager.close();
	}

	@Test
	public void deleteAsksAllowDeleteAndARefusalKeepsTheRow() {
		iModel.doFirst();
		iRecorder.iAllowDelete = false;
		// allowDelete refuses, so the row is still committed and Anna stays current.
		iModel.doDelete();
		assertNotNull(committed(iPersons.get(0).getId()));
		assertEquals("Anna", name());
		iRecorder.iAllowDelete = true;
		iModel.doDelete();
		assertNull(committed(iPersons.get(0).getId()));
		// After a delete there is no current entity.
		assertNull(iRecorder.iEntity);
	}

	@Test
	public void loadRereadsAndUnsavedEditsAreGone() {
		iModel.doFirst();
		iRecorder.iEntity.setName("edited");
		// Load reads the row again and the unsaved edit is gone.
		iModel.doLoad();
		assertEquals("Anna", name());
		assertFalse(EntityManagerChangeCount.hasPendingChanges());
	}

	@Test
	public void quickSearchByKeyThenByAlternateField() {
		// Digits find by id, other text by the name attribute. An unmatched text throws
		// NoResultException and the current entity stays.
		iModel.doQuickSearch("" + iPersons.get(2).getId());
		assertEquals("Carla", name());
		iModel.doQuickSearch("D'Arcy");
		assertEquals("D'Arcy", name());
		assertThrows(NoResultException.class, () -> iModel.doQuickSearch("Nobody"));
		assertEquals("D'Arcy", name());
	}

	@Test
	public void entityChangeAsksEveryListenerARefusalKeepsTheEntityAndAllowedChangesAreDiscarded() {
		Recorder lSecond = new Recorder();
		iModel.addJpaObjectNavigatorListener(lSecond);
		iModel.doFirst();
		iRecorder.iEntity.setName("edited");
		assertTrue(EntityManagerChangeCount.hasPendingChanges());
		// Each changed entity is described as "<entity> <id>: <attributes>" with a line break.
		assertEquals("Person " + iPersons.get(0).getId() + ": name\n", EntityManagerChangeCount.describePendingChangesSimple());

		lSecond.iAllow = false;
		// lSecond was added before doFirst, so each listener has been asked twice: once for
		// doFirst, once for this refused doNext.
		iModel.doNext();
		assertEquals("edited", name());
		assertEquals(2, iRecorder.iAsked);
		assertEquals(2, lSecond.iAsked);

		lSecond.iAllow = true;
		iModel.doNext();
		assertEquals("Bert", name());
		// An allowed move drops the edit without saving it, as the committed Anna shows.
		assertFalse(EntityManagerChangeCount.hasPendingChanges());
		iModel.doFirst();
		assertEquals("Anna", name());
		assertEquals("Anna", committed(iPersons.get(0).getId()).getName());
	}

	@Test
	public void filterNavigatesWithinTheListUntilCleared() {
		List<PropertyChangeEvent> lEvents = new ArrayList<PropertyChangeEvent>();
		iModel.addPropertyChangeListener("filtering", lEvents::add);
		// a listener moving the model like the bar's slider does: ignored while an operation runs
		iModel.addJpaObjectNavigatorListener(new JpaObjectNavigatorModel.JpaObjectNavigatorListenerDefaultImpl<Person>() {
			// Tries to jump to index 0 on every change.
			public void entityChanged(JpaObjectNavigatorModel.EntityChangeEvent<Person> e) { iModel.doGoto(0); }
		});
		List<Person> lFilter = Arrays.asList(iPersons.get(0), iPersons.get(2), iPersons.get(3));
		// The filter holds Anna, Carla and D'Arcy, and starts at Carla. The listener's jump is
		// ignored, so the model lands on Carla.
		iModel.doFilter(lFilter, iPersons.get(2));
		assertTrue(iModel.isFiltering());
		assertEquals(lFilter, iRecorder.iFilter);
		assertEquals(Boolean.TRUE, lEvents.get(0).getNewValue());
		assertEquals("Carla", name());
		// contains is true, so the entity reported is one iEntityManager manages, not the detached
		// list element.
		assertTrue(iEntityManager.contains(iRecorder.iEntity)); // the list's entity was detached
		assertEquals(1, iModel.getFilterIndex());

		iModel.doNext();
		// The second Next cannot go past D'Arcy, the last of the filter.
		iModel.doNext(); // stays at the end of the filter
		assertEquals("D'Arcy", name());
		iModel.doGoto(0);
		assertEquals("Anna", name());
		// Previous at filter index 0 stays there.
		iModel.doPrevious();
		assertEquals(0, iModel.getFilterIndex());

		// Clearing keeps Anna current and tells the listeners a null filter. Navigation then runs
		// over all rows again, so Next gives Bert.
		iModel.doFilter(null, null);
		assertFalse(iModel.isFiltering());
		assertNull(iRecorder.iFilter);
		assertEquals(Boolean.FALSE, lEvents.get(1).getNewValue());
		assertEquals("Anna", name());
		iModel.doNext();
		assertEquals("Bert", name());
	}

	@Test
	public void presetFilterViaWhereclause() {
		List<PropertyChangeEvent> lEvents = new ArrayList<PropertyChangeEvent>();
		iModel.addPropertyChangeListener("presetFilters", lEvents::add);
		iModel.setPresetFilters(Collections.singletonMap("e.city = 'Delft'", "In Delft"));
		// The event's new value is the map of where clause to label.
		assertEquals("In Delft", ((java.util.Map<?, ?>)lEvents.get(0).getNewValue()).get("e.city = 'Delft'"));

		// The clause uses alias e. The matches, Bert and D'Arcy, become the filter, and the first
		// becomes current.
		iModel.setFilterViaWhereclause("e.city = 'Delft'");
		assertEquals("[Bert, D'Arcy]", iRecorder.iFilter.toString());
		assertEquals("Bert", name());
		iModel.doLast();
		assertEquals("D'Arcy", name());
		iModel.setFilterViaWhereclause("e.city = 'Nowhere'"); // nothing matches: nothing changes
		assertEquals(2, iRecorder.iFilter.size());
		// A null clause ends filtering.
		iModel.setFilterViaWhereclause(null);
		assertFalse(iModel.isFiltering());
	}

	@Test
	public void flagsAndPermissionsChanged() {
		assertTrue(iModel.getAllowSave());
		assertFalse(iModel.getEnableSave()); // no entity yet
		int lCount = iRecorder.iPermissionsChanged;
		iModel.setAllowSave(false);
		assertFalse(iModel.getAllowSave());
		// Each flag change tells the listeners once.
		assertEquals(lCount + 1, iRecorder.iPermissionsChanged);

		iModel.doFirst(); // busy while it runs: told before and after
		// doFirst tells twice: when it becomes busy and when it is done.
		assertEquals(lCount + 3, iRecorder.iPermissionsChanged);
		assertTrue(iRecorder.iBusySeen);
		assertFalse(iModel.isBusy());
		assertTrue(iModel.getEnableSave() && iModel.getEnableDelete() && iModel.getEnableNavigation());
	}

	@Test
	public void finderFindsTheThreadsAndAComponentsEntityManagerAndANestedAssociationRestoresTheOuterOne() {
		// Without a component, find returns the EntityManager associated with the current thread.
		assertSame(iEntityManager, EntityManagerFinder.find());
		EntityManager lOther = Person.createEntityManager();
		try {
			JPanel lParent = new JPanel();
			JLabel lChild = new JLabel();
			lParent.add(lChild);
			lParent.putClientProperty(EntityManager.class, lOther);
			// Found through the parent's client property, not the thread association. A component
			// whose tree has no such property gets the thread's EntityManager.
			assertSame(lOther, EntityManagerFinder.find(lChild));
			assertSame(iEntityManager, EntityManagerFinder.find(new JPanel()));

			EntityManagerFinderThread.associateWithCurrentThread(lOther);
			assertSame(lOther, EntityManagerFinder.find());
			EntityManagerFinderThread.deassociateFromCurrentThread();
			// Removing the inner association brings back the outer one.
			assertSame(iEntityManager, EntityManagerFinder.find());
		}
		finally {
			lOther.close();
		}
	}

	@Test
	public void internationalizationGivesTheBundleTextOfTheClassOrASuperclassAndElseTheKey() {
		// The bundle text comes from the class. An anonymous subclass gets its superclass's text,
		// and an unknown key comes back unchanged.
		assertEquals("Nothing found", Internationalization.get().translate(JpaObjectNavigatorModel.class, "NotFound"));
		assertEquals("Nothing found", Internationalization.get().translate(new JpaObjectNavigatorModel<Person>(Person.class, "id", "getId", null) {}, "NotFound"));
		assertEquals("unknown", Internationalization.get().translate(iModel, "unknown"));
	}
}
