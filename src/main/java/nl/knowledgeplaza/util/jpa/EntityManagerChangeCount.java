package nl.knowledgeplaza.util.jpa;

import javax.persistence.EntityManager;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.changesets.ObjectChangeSet;

/**
 * Tells the changes of the current EntityManager (EntityManagerFinder.find()) that are not yet
 * committed, as EclipseLink's unit of work knows them.
 */
public class EntityManagerChangeCount {

	/** true when the current EntityManager holds changes not yet committed */
	public static boolean hasPendingChanges() {
		EntityManager lEntityManager = EntityManagerFinder.find();
		// No current EntityManager means nothing pending. unwrap to UnitOfWork works only with
		// EclipseLink as the JPA provider.
		return lEntityManager != null && lEntityManager.unwrap(UnitOfWork.class).hasChanges();
	}

	/** one line per changed entity: its class, id and changed attributes */
	public static String describePendingChangesSimple() {
		StringBuilder lStringBuilder = new StringBuilder();
		EntityManager lEntityManager = EntityManagerFinder.find();
		if (lEntityManager == null) 
			return "";
		// The values come as plain Objects, hence the cast below. Change sets without changes are
		// skipped.
		for (Object lObject : lEntityManager.unwrap(UnitOfWork.class).getCurrentChanges().getAllChangeSets().values()) {
			ObjectChangeSet lObjectChangeSet = (ObjectChangeSet)lObject;
			if (!lObjectChangeSet.hasChanges()) 
				continue;
			String lClassName = lObjectChangeSet.getClassName();
			// Only the simple class name is shown. lastIndexOf gives -1 for a name without a dot,
			// so +1 keeps the whole name.
			lStringBuilder.append(lClassName.substring(lClassName.lastIndexOf('.') + 1)).append(" ").append(lObjectChangeSet.getId())
				.append(": ").append(String.join(", ", lObjectChangeSet.getChangedAttributeNames())).append("\n");
		}
		return lStringBuilder.toString();
	}
}
