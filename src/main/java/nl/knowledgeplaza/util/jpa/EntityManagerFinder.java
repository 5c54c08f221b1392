package nl.knowledgeplaza.util.jpa;

import java.awt.Component;

import javax.persistence.EntityManager;
import javax.swing.JComponent;

/**
 * Finds the EntityManager to use. An application associates its EntityManager with the event thread
 * (EntityManagerFinderThread), or puts one on a component as client property EntityManager.class.
 */
public class EntityManagerFinder {

	/** the EntityManager associated with the current thread, or null */
	public static EntityManager find() {
		return EntityManagerFinderThread.find();
	}

	/** the EntityManager put on the component or its nearest ancestor, else the current thread's */
	public static EntityManager find(Component component) {
		// The nearest ancestor wins, so a panel can override the EntityManager of the window
		// around it.
		for (Component lComponent = component; lComponent != null; lComponent = lComponent.getParent()) {
			// Only JComponents carry client properties; plain AWT containers are passed over.
			if (lComponent instanceof JComponent && ((JComponent)lComponent).getClientProperty(EntityManager.class) != null) 
				return (EntityManager)((JComponent)lComponent).getClientProperty(EntityManager.class);
		}
		// Falls back to the thread's EntityManager, which may be null.
		return find();
	}
}
