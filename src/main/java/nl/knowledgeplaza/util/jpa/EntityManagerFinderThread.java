package nl.knowledgeplaza.util.jpa;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

/**
 * Associates an EntityManager with the current thread. The associations form a stack per thread,
 * so a nested association ends by restoring the outer one.
 */
public class EntityManagerFinderThread {

	/** make the EntityManager the current thread's one, until deassociateFromCurrentThread */
	public static void associateWithCurrentThread(EntityManager entityManager) {
		// Each associate needs a matching deassociate on the same thread, best in a finally, or
		// the stack keeps this EntityManager.
		cStack.get().add(entityManager);
	}

	/** end the latest association of the current thread */
	public static void deassociateFromCurrentThread() {
		List<EntityManager> lStack = cStack.get();
		// A deassociate on an empty stack is ignored rather than throwing.
		if (lStack.size() > 0) 
			lStack.remove(lStack.size() - 1);
	}

	/** the EntityManager associated last with the current thread, or null */
	static EntityManager find() {
		List<EntityManager> lStack = cStack.get();
		return lStack.size() == 0 ? null : lStack.get(lStack.size() - 1);
	}
	/**
	 * Each thread gets its own list on first access, so threads never see one another's
	 * EntityManagers.
	 */
	private static final ThreadLocal<List<EntityManager>> cStack = ThreadLocal.withInitial(ArrayList::new);
}
