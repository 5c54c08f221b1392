package org.welrito.swing.jpa;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import nl.knowledgeplaza.util.Internationalization;
import nl.knowledgeplaza.util.StringUtil;
import nl.knowledgeplaza.util.StrongReference;
import nl.knowledgeplaza.util.jpa.EntityManagerChangeCount;
import nl.knowledgeplaza.util.jpa.EntityManagerFinder;

import org.welrito.swing.StatusBar;

/**
 * The current entity of one entity class: navigation in primary key order or within a filter, new,
 * save, delete, load and quick search. The EntityManager is EntityManagerFinder.find(); the work runs
 * on the calling thread. Every change of entity first asks each listener allowEntityChange(); when
 * all allow, the pending changes of the EntityManager are discarded.
 */
public class JpaObjectNavigatorModel<T> {

	/** the identification variable of the model's queries, also for a preset filter's where clause */
	private static final String VAR = "e";

	// =================================
	// constructor
	// =================================

	/**
	 * @param pkName the primary key attribute, for ordering
	 * @param pkGetMethodName the getter of the primary key
	 * @param alternateQuicksearchFields the attributes a quick search tries after the primary key
	 */
	public JpaObjectNavigatorModel(Class<T> entityClass, String pkName, String pkGetMethodName, String[] alternateQuicksearchFields) {
		// the entity class, primary key name and getter drive every query, find and primary key
		// comparison below
		iEntityClass = entityClass;
		iPkName = pkName;
		iPkGetMethodName = pkGetMethodName;
		// null becomes an empty array, so a quick search then tries only the primary key
		iAlternateQuicksearchFields = (alternateQuicksearchFields == null ? new String[0] : alternateQuicksearchFields);
	}
	private final Class<T> iEntityClass;
	private final String iPkName;
	private final String iPkGetMethodName;
	private final String[] iAlternateQuicksearchFields;
	/**
	 * null: there is no current entity
	 */
	private T iEntity = null;

	public Class<T> getEntityClass() {
		return iEntityClass;
	}

	// =================================
	// operations
	// =================================

	/** a new entity; it is stored by doSave */
	public void doNew() {
		busy(() -> {
			// getDeclaredConstructor also finds a non-public no-argument constructor; without one
			// the NoSuchMethodException leaves busy as an IllegalStateException
			Constructor<T> lConstructor = iEntityClass.getDeclaredConstructor();
			lConstructor.setAccessible(true); // JPA allows it to be protected
			// -1: a new entity is in no filter
			return changeEntity(lConstructor.newInstance(), -1, false);
		});
	}

	/** read the current entity again; unsaved changes are gone */
	public void doLoad() {
		// nothing happens without a current entity or for a new one (null primary key); a row
		// deleted meanwhile gives find null, so there is no current entity afterwards
		busy(() -> pk(iEntity) != null && changeEntity(managed(iEntity), iFilterIndex, true));
	}

	/** store the current entity (new or changed) and commit; false when there is none */
	public boolean doSave() {
		return busy(() -> {
			if (iEntity == null) 
				return false;
			EntityManager lEntityManager = em();
			// a managed entity only needs the commit to flush its changes; a new one is persisted
			// first
			if (lEntityManager.contains(iEntity) || pk(iEntity) == null) {
				inTransaction(lEntityManager, () -> {
					if (!lEntityManager.contains(iEntity)) 
						lEntityManager.persist(iEntity);
				});
			}
			else {
				// detached by a commit that failed: stored through a merged copy, which becomes current
				StrongReference<T> lMerged = new StrongReference<T>(null);
				// merge returns a managed copy while iEntity itself stays detached, so the copy is
				// made current; setEntity does not ask allowEntityChange, since it is the same row
				inTransaction(lEntityManager, () -> lMerged.set(lEntityManager.merge(iEntity)));
				setEntity(lMerged.get(), iFilterIndex, false);
			}
			return true;
		});
	}

	/** delete the current entity when every listener allows it; then there is no current entity */
	public void doDelete() {
		busy(() -> {
			if (iEntity == null) 
				return false;
			// one refusal stops the delete with nothing changed
			for (JpaObjectNavigatorListener<T> lListener : iListeners) 
				if (!lListener.allowDelete(iEntity)) 
					return false;
			EntityManager lEntityManager = em();
			// only an entity this EntityManager manages is removed in a transaction
			if (lEntityManager.contains(iEntity)) 
				inTransaction(lEntityManager, () -> lEntityManager.remove(iEntity));
			int lIdx = indexOf(iFilter, iEntity);
			if (lIdx >= 0) {
				// a copy is edited, so the list given to doFilter is never changed; an emptied
				// filter ends filtering
				List<Object> lFilter = new ArrayList<Object>(iFilter);
				lFilter.remove(lIdx);
				setFilter(lFilter.isEmpty() ? null : lFilter, -1);
			}
			// setEntity, not changeEntity: the delete was already allowed
			setEntity(null, -1, false);
			return true;
		});
	}

	/** go to the entity whose primary key, or else one of the alternate fields, equals the text */
	public void doQuickSearch(String text) {
		busy(() -> {
			EntityManager lEntityManager = em();
			T lEntity = null;
			try {
				// the getter's return type is the primary key type; text that does not convert
				// falls through to the alternate fields
				lEntity = lEntityManager.find(iEntityClass, StringUtil.convertStringToStandardTypes(text, iEntityClass.getMethod(iPkGetMethodName).getReturnType()));
			}
			catch (IllegalArgumentException e) {
				// the text is no primary key
			}
			// stops at the first field that gives a match
			for (int i = 0; lEntity == null && i < iAlternateQuicksearchFields.length; i++) {
				String lField = iAlternateQuicksearchFields[i];
				Class<?> lType = lEntityManager.getMetamodel().entity(iEntityClass).getAttribute(lField).getJavaType();
				Object lValue;
				try {
					lValue = StringUtil.convertStringToStandardTypes(text, lType);
				}
				catch (IllegalArgumentException e) {
					continue; // the text is no value of this field
				}
				// the field name is part of the JPQL, the value a parameter; with primary key
				// order and one result the lowest matching primary key wins
				List<T> lList = lEntityManager.createQuery(select(" where " + VAR + "." + lField + " = :value", true), iEntityClass).setParameter("value", lValue).setMaxResults(1).getResultList();
				lEntity = (lList.isEmpty() ? null : lList.get(0));
			}
			if (lEntity == null) 
				throw new NoResultException(Internationalization.get().translate(JpaObjectNavigatorModel.class, "NotFound"));
			return changeEntity(lEntity, indexOf(iFilter, lEntity), false);
		});
	}

	public void doFirst() {
		// with a filter by index, else by primary key order over all rows in the database
		busy(() -> iFilter != null ? gotoIndex(0) : gotoNeighbour(null, true));
	}

	public void doPrevious() {
		// at index 0 gotoIndex gets the same index and stays; index -1 (current entity outside the
		// filter) gives max(-2, 0) = 0, the first one. Without a filter and without a current
		// entity the primary key is null, so this goes to the last entity
		busy(() -> iFilter != null ? gotoIndex(Math.max(iFilterIndex - 1, 0)) : gotoNeighbour(pk(iEntity), false));
	}

	public void doNext() {
		// size 5 at index 4: min(5, 4) = 4, the same index, so it stays; from index -1 it goes to
		// index 0. Without a filter and a current entity it goes to the first entity
		busy(() -> iFilter != null ? gotoIndex(Math.min(iFilterIndex + 1, iFilter.size() - 1)) : gotoNeighbour(pk(iEntity), true));
	}

	public void doLast() {
		busy(() -> iFilter != null ? gotoIndex(iFilter.size() - 1) : gotoNeighbour(null, false));
	}

	/** go to the entity at that index of the filter; a call while an operation runs (a slider following the model) is ignored */
	public void doGoto(int filterIndex) {
		// without a filter there is no index to go to
		if (isBusy() || iFilter == null) 
			return;
		busy(() -> gotoIndex(filterIndex));
	}

	public void doGoto(T entity) {
		// the entity is replaced by the instance this EntityManager manages; index -1 when it is
		// not in the filter
		busy(() -> changeEntity(managed(entity), indexOf(iFilter, entity), false));
	}

	// =================================
	// filter
	// =================================

	/**
	 * Navigate within the list, starting at the entity (the first one when it is not in the list);
	 * a null list ends the filter and keeps the entity.
	 */
	@SuppressWarnings("unchecked")
	public void doFilter(List<?> filter, T entity) {
		busy(() -> {
			if (filter == null) {
				setFilter(null, -1);
				return true;
			}
			// an entity not in the list, or null, starts at index 0
			int lIdx = Math.max(0, indexOf(filter, entity));
			// asked before setFilter, so a refusal leaves filter and entity as they were
			if (!allowEntityChange()) 
				return false;
			// the list is kept as given
			setFilter((List<Object>)filter, lIdx);
			// setEntity, since the change was just allowed; the list's elements are made managed
			// one at a time
			setEntity(managed((T)filter.get(lIdx)), lIdx, false);
			return true;
		});
	}

	/**
	 * Filter on the entities matching a JPQL where clause (the entity is "e", for example
	 * "e.city = 'Utrecht'"), in primary key order; null ends the filter. Nothing matching changes nothing.
	 */
	public void setFilterViaWhereclause(String whereclause) {
		busy(() -> {
			// the where clause is part of the JPQL and must use "e"
			List<T> lList = (whereclause == null ? null : em().createQuery(select(" where " + whereclause, true), iEntityClass).getResultList());
			if (lList == null || lList.size() > 0) 
				doFilter(lList, null);
			return true;
		});
	}

	public boolean isFiltering() {
		return iFilter != null;
	}

	/** the index of the current entity in the filter, -1 when it is not in it */
	public int getFilterIndex() {
		return iFilterIndex;
	}
	private List<Object> iFilter = null;
	private int iFilterIndex = -1;

	/** the preset filters: where clause (see setFilterViaWhereclause) to display text */
	public Map<String, String> getPresetFilters() {
		return iPresetFilters;
	}
	public void setPresetFilters(Map<String, String> value) {
		Map<String, String> lOld = iPresetFilters;
		iPresetFilters = value;
		iPropertyChangeSupport.firePropertyChange("presetFilters", lOld, value);
		// a preset filter change may change what the search controls offer
		firePermissionsChanged();
	}
	private Map<String, String> iPresetFilters = null;

	// =================================
	// permissions
	// =================================

	public boolean getAllowNew() { return iAllowNew; }
	public void setAllowNew(boolean value) { iAllowNew = value; firePermissionsChanged(); }
	private boolean iAllowNew = true;

	public boolean getAllowSave() { return iAllowSave; }
	public void setAllowSave(boolean value) { iAllowSave = value; firePermissionsChanged(); }
	private boolean iAllowSave = true;

	public boolean getAllowDelete() { return iAllowDelete; }
	public void setAllowDelete(boolean value) { iAllowDelete = value; firePermissionsChanged(); }
	private boolean iAllowDelete = true;

	public boolean getAllowNavigation() { return iAllowNavigation; }
	public void setAllowNavigation(boolean value) { iAllowNavigation = value; firePermissionsChanged(); }
	private boolean iAllowNavigation = true;

	public boolean getAllowSearch() { return iAllowSearch; }
	public void setAllowSearch(boolean value) { iAllowSearch = value; firePermissionsChanged(); }
	private boolean iAllowSearch = true;

	public boolean getAllowQuicksearch() { return iAllowQuicksearch; }
	public void setAllowQuicksearch(boolean value) { iAllowQuicksearch = value; firePermissionsChanged(); }
	private boolean iAllowQuicksearch = true;

	/**
	 * the enable flags depend on busy; busy fires permissionsChanged when it changes
	 */
	public boolean getEnableNew() { return !isBusy(); }
	public boolean getEnableSave() { return !isBusy() && iEntity != null; }
	public boolean getEnableDelete() { return !isBusy() && iEntity != null; }
	public boolean getEnableNavigation() { return !isBusy(); }
	public boolean getEnableSearch() { return !isBusy(); }
	public boolean getEnableQuicksearch() { return !isBusy(); }

	/** false: the work runs on the calling thread */
	public boolean getAsync() {
		return false;
	}

	/** true while an operation runs */
	public boolean isBusy() {
		return iBusy > 0;
	}
	/**
	 * a nesting count: busy calls inside busy calls neither fire nor end the busy state
	 */
	private int iBusy = 0;

	// =================================
	// listeners
	// =================================

	public void addJpaObjectNavigatorListener(JpaObjectNavigatorListener<T> listener) {
		iListeners.add(listener);
	}
	public void removeJpaObjectNavigatorListener(JpaObjectNavigatorListener<T> listener) {
		iListeners.remove(listener);
	}
	/**
	 * a listener may add or remove listeners while being told, without a
	 * ConcurrentModificationException
	 */
	private final List<JpaObjectNavigatorListener<T>> iListeners = new CopyOnWriteArrayList<JpaObjectNavigatorListener<T>>();

	/** "filtering" and "presetFilters" */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		iPropertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		iPropertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}
	private final PropertyChangeSupport iPropertyChangeSupport = new PropertyChangeSupport(this);

	private void firePermissionsChanged() {
		for (JpaObjectNavigatorListener<T> lListener : iListeners) 
			lListener.permissionsChanged();
	}

	// =================================
	// internals
	// =================================

	private EntityManager em() {
		return EntityManagerFinder.find();
	}

	/** runs the work as an operation: busy meanwhile, told through permissionsChanged */
	private <R> R busy(Callable<R> work) {
		// fires only on 0 to 1 and on 1 to 0
		if (iBusy++ == 0) 
			firePermissionsChanged();
		try {
			return work.call();
		}
		catch (RuntimeException e) {
			// runtime exceptions pass unchanged; checked ones (reflection) come out as
			// IllegalStateException
			throw e;
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
		finally {
			if (--iBusy == 0) 
				firePermissionsChanged();
		}
	}

	private void inTransaction(EntityManager entityManager, Runnable work) {
		EntityTransaction lEntityTransaction = entityManager.getTransaction();
		lEntityTransaction.begin();
		try {
			work.run();
			lEntityTransaction.commit();
		}
		finally {
			// a failed commit or work that throws leaves the transaction active, so it is rolled
			// back and the exception still propagates
			if (lEntityTransaction.isActive()) 
				lEntityTransaction.rollback();
		}
	}

	private String select(String where, boolean ascending) {
		// for example entity name "Customer", pk "id", where "" and descending: "select e from
		// Customer e order by e.id desc"; the name is the metamodel's entity name
		return "select " + VAR + " from " + em().getMetamodel().entity(iEntityClass).getName() + " " + VAR + where + " order by " + VAR + "." + iPkName + (ascending ? "" : " desc");
	}

	/** the first entity after (or before) the primary key in primary key order; null pk: the first (or last) one; none: stay */
	private boolean gotoNeighbour(Object pk, boolean forward) {
		// forward from pk 7: " where e.id > :pk", ascending, one result: the next higher key;
		// backward uses < with descending order for the next lower one
		String lWhere = (pk == null ? "" : " where " + VAR + "." + iPkName + (forward ? " > " : " < ") + ":pk");
		TypedQuery<T> lQuery = em().createQuery(select(lWhere, forward), iEntityClass).setMaxResults(1);
		if (pk != null) 
			lQuery.setParameter("pk", pk);
		List<T> lList = lQuery.getResultList();
		// no neighbour returns false without asking the listeners; -1 since there is no filter
		return !lList.isEmpty() && changeEntity(lList.get(0), -1, false);
	}

	/** go to the filter's entity at the index; the same index or one outside the filter: stay */
	@SuppressWarnings("unchecked")
	private boolean gotoIndex(int idx) {
		// callers only call this with a filter set
		if (idx == iFilterIndex || idx < 0 || idx >= iFilter.size()) 
			return false;
		return changeEntity(managed((T)iFilter.get(idx)), idx, false);
	}

	/** the listeners are asked as outside the operation (not busy): one may ask the user and save first */
	private boolean allowEntityChange() {
		int lBusy = iBusy;
		// not busy while asking, so the enable flags are true and a listener's doSave runs as its
		// own operation; restored even when a listener throws
		iBusy = 0;
		try {
			for (JpaObjectNavigatorListener<T> lListener : iListeners) 
				if (!lListener.allowEntityChange()) 
					return false;
			return true;
		}
		finally {
			iBusy = lBusy;
		}
	}

	private boolean changeEntity(T entity, int filterIndex, boolean reread) {
		if (!allowEntityChange()) 
			return false;
		setEntity(entity, filterIndex, reread);
		return true;
	}

	/** discard the pending changes, make the entity (managed again when it was) current and tell the listeners */
	private void setEntity(T entity, int filterIndex, boolean reread) {
		EntityManager lEntityManager = em();
		Object lPk = pk(entity);
		// clear detaches everything, so a managed entity is found again by its primary key; a new
		// or unmanaged one stays as given
		if (EntityManagerChangeCount.hasPendingChanges()) {
			boolean lManaged = (lPk != null && lEntityManager.contains(entity));
			lEntityManager.clear();
			if (lManaged) 
				entity = lEntityManager.find(iEntityClass, lPk);
		}
		// refresh needs a managed entity, which managed() gives doLoad
		if (reread && entity != null) 
			lEntityManager.refresh(entity);
		// set before the listeners are told, so they read the new state
		iEntity = entity;
		iFilterIndex = filterIndex;
		EntityChangeEvent<T> lEntityChangeEvent = new EntityChangeEvent<T>(this, entity);
		for (JpaObjectNavigatorListener<T> lListener : iListeners) 
			lListener.entityChanged(lEntityChangeEvent);
	}

	private void setFilter(List<Object> filter, int filterIndex) {
		boolean lOld = isFiltering();
		iFilter = filter;
		iFilterIndex = filterIndex;
		// fires only when filtering switches on or off; a new list is told only through
		// filterChanged
		iPropertyChangeSupport.firePropertyChange("filtering", lOld, isFiltering());
		for (JpaObjectNavigatorListener<T> lListener : iListeners) 
			lListener.filterChanged(filter);
	}

	/** the stored entity as this EntityManager manages it (null when it is gone); a new one as it is */
	private T managed(T entity) {
		Object lPk = pk(entity);
		// find gives null when the row is gone
		return lPk == null ? entity : em().find(iEntityClass, lPk);
	}

	@SuppressWarnings("unchecked")
	private int indexOf(List<?> list, T entity) {
		// compared by primary key, not equals; a null or new entity gives -1
		Object lPk = pk(entity);
		for (int i = 0; list != null && lPk != null && i < list.size(); i++) 
			if (lPk.equals(pk((T)list.get(i)))) 
				return i;
		return -1;
	}

	private Object pk(T entity) {
		try {
			// getMethod finds public getters only, inherited ones too
			return entity == null ? null : iEntityClass.getMethod(iPkGetMethodName).invoke(entity);
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	// =================================
	// nested types
	// =================================

	/** what the model asks and tells */
	public interface JpaObjectNavigatorListener<T> {
		/** may the current entity be left? When all allow, its pending changes are discarded */
		boolean allowEntityChange();
		void entityChanged(EntityChangeEvent<T> e);
		/** may the current entity be deleted? */
		boolean allowDelete(T entity);
		/** the allow / enable / busy flags may have changed */
		void permissionsChanged();
		/** the filter list, null when there is no filter */
		void filterChanged(List<Object> filter);
	}

	/** allows everything; with a status bar it shows the entity and the filter size there */
	public static class JpaObjectNavigatorListenerDefaultImpl<T> implements JpaObjectNavigatorListener<T> {

		public JpaObjectNavigatorListenerDefaultImpl() {
			this(null);
		}

		public JpaObjectNavigatorListenerDefaultImpl(StatusBar statusBar) {
			iStatusBar = statusBar;
		}
		private final StatusBar iStatusBar;
		private String iEntityText = "";
		private String iFilterText = "";

		public boolean allowEntityChange() {
			return true;
		}

		public void entityChanged(EntityChangeEvent<T> e) {
			iEntityText = (e.getEntity() == null ? "" : e.getEntity().toString());
			showStatus();
		}

		public boolean allowDelete(T entity) {
			return true;
		}

		public void permissionsChanged() {
		}

		public void filterChanged(List<Object> filter) {
			iFilterText = (filter == null ? "" : "   [" + filter.size() + "]");
			showStatus();
		}

		private void showStatus() {
			if (iStatusBar != null) 
				iStatusBar.setMessage(iEntityText + iFilterText);
		}
	}

	/** the entity is the new current one (null: none) */
	public static class EntityChangeEvent<T> extends EventObject {
		private static final long serialVersionUID = 1L;

		public EntityChangeEvent(Object source, T entity) {
			super(source);
			iEntity = entity;
		}

		public T getEntity() {
			return iEntity;
		}
		private final T iEntity;
	}
}
