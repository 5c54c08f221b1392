/*
 * Builds and runs a JPQL search for one entity class from criteria that the user types in a modal
 * dialog. A builder's first dialog reads the entity's basic singular attributes from the metamodel
 * into text fields, which are kept for later dialogs. The Search button turns the non-empty fields
 * into a parameterized query ordered by the id attribute and fills the list with the results.
 * Builders come from a shared synchronized pool, matched on entity class and prefix.
 */
package org.welrito.swing.jpa;

import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.EntityType;
import javax.persistence.metamodel.SingularAttribute;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.UIManager;

import nl.knowledgeplaza.util.ExceptionUtil;
import nl.knowledgeplaza.util.StringUtil;
import nl.knowledgeplaza.util.StrongReference;
import nl.knowledgeplaza.util.jpa.EntityManagerFinder;

import org.welrito.swing.IconSet;
import org.welrito.swing.JLabel;
import org.welrito.swing.JTextField;
import org.welrito.swing.MigLayoutUtils;
import org.welrito.swing.SwingUtilities;

/**
 * Lets the user search entities of one class in a modal dialog: a field per basic attribute, a result
 * list, OK and Cancel. A text criterion matches a part of the attribute (ignoring case), any other one
 * the value. The builders come from a pool; the criteria typed stay for the next use.
 */
public class JpaEntitySearchBuilder<T> {

	// =================================
	// pool
	// =================================

	/** a builder for the entity class; the prefix is the identification variable of its query (null: "e") */
	@SuppressWarnings("unchecked")
	public static synchronized <T> JpaEntitySearchBuilder<T> obtainJpaEntitySearchBuilder(Class<T> entityClass, String prefix) {
		// The class is compared by identity and the prefix with Objects.equals, so a null prefix
		// matches only a pooled null prefix.
		for (JpaEntitySearchBuilder<?> lJpaEntitySearchBuilder : cPool) {
			if (lJpaEntitySearchBuilder.iEntityClass == entityClass && Objects.equals(lJpaEntitySearchBuilder.iPrefix, prefix)) {
				// Removing inside the loop cannot disturb the iteration, because the method
				// returns right after.
				cPool.remove(lJpaEntitySearchBuilder);
				return (JpaEntitySearchBuilder<T>)lJpaEntitySearchBuilder;
			}
		}
		return new JpaEntitySearchBuilder<T>(entityClass, prefix);
	}

	/** hand a builder back for reuse */
	public static synchronized void returnJpaEntitySearchBuilder(JpaEntitySearchBuilder<?> builder) {
		cPool.add(builder);
	}
	private static final List<JpaEntitySearchBuilder<?>> cPool = new ArrayList<JpaEntitySearchBuilder<?>>();

	private JpaEntitySearchBuilder(Class<T> entityClass, String prefix) {
		iEntityClass = entityClass;
		iPrefix = prefix;
	}
	private final Class<T> iEntityClass;
	private final String iPrefix;
	/** attribute name to criterion field */
	private Map<String, JTextField<String>> iFields = null;
	/**
	 * The name of the id attribute among the basic ones, used to order results; it stays null when
	 * no basic attribute is the id.
	 */
	private String iIdName = null;

	// =================================
	// search
	// =================================

	/** the entity the user chose, or null */
	public T searchSingleDialog(Component component, String title) {
		return searchSingleDialog(component, title, null);
	}

	/** the entity the user chose, or null; on OK the found list gets all results */
	public T searchSingleDialog(Component component, String title, List<T> found) {
		// Looks for the EntityManager on the component and its ancestors, then on the current
		// thread; one must be found, because the next line uses it.
		final EntityManager lEntityManager = EntityManagerFinder.find(component);
		final EntityType<T> lEntityType = lEntityManager.getMetamodel().entity(iEntityClass);
		// Built on first use only, in a TreeMap, so the labels and the query criteria follow the
		// attribute names alphabetically.
		if (iFields == null) {
			iFields = new TreeMap<String, JTextField<String>>();
			for (SingularAttribute<? super T, ?> lAttribute : lEntityType.getSingularAttributes()) {
				if (lAttribute.getPersistentAttributeType() != Attribute.PersistentAttributeType.BASIC) 
					continue;
				JTextField<String> lJTextField = JTextField.createStringJTextField(20);
				lJTextField.setName(lAttribute.getName());
				iFields.put(lAttribute.getName(), lJTextField);
				if (lAttribute.isId()) 
					iIdName = lAttribute.getName();
			}
		}

		// dialog
		final JDialog lJDialog = SwingUtilities.createJDialog(component, title, Dialog.ModalityType.DOCUMENT_MODAL);
		lJDialog.setLayout(MigLayoutUtils.newMigLayoutFill());
		for (Map.Entry<String, JTextField<String>> lEntry : iFields.entrySet()) {
			lJDialog.add(new JLabel(lEntry.getKey()), MigLayoutUtils.newCCLabel());
			lJDialog.add(lEntry.getValue(), MigLayoutUtils.newCCField().growX().pushX().wrap());
		}
		final JList<T> lJList = new JList<T>();
		JButton lSearchButton = new JButton("Search", IconSet.get("search", IconSet.Type.MENU));
		lSearchButton.setName("search");
		lSearchButton.addActionListener(e -> {
			try {
				// Each click runs a fresh query and replaces the list. On failure, for example
				// text that does not parse as a number, the message is shown and the old list
				// stays.
				lJList.setListData(new Vector<T>(search(lEntityManager, lEntityType)));
			}
			catch (RuntimeException t) {
				JOptionPane.showMessageDialog(lJDialog, ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
			}
		});
		// A holder is used because the lambda can capture only effectively final locals; it stays
		// false on Cancel or when the window is closed.
		final StrongReference<Boolean> lOk = new StrongReference<Boolean>(false);
		JButton lOkButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
		lOkButton.addActionListener(e -> {
			lOk.set(true);
			lJDialog.dispose();
		});
		JButton lCancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		lCancelButton.addActionListener(e -> lJDialog.dispose());
		lJDialog.add(lSearchButton, MigLayoutUtils.newCC().spanX(2).alignX("right").wrap());
		lJDialog.add(new JScrollPane(lJList), MigLayoutUtils.newCC().spanX(2).grow().push().wrap());
		// split(2) puts OK and the Cancel button added next into one right-aligned cell that spans
		// both columns.
		lJDialog.add(lOkButton, MigLayoutUtils.newCC().spanX(2).split(2).alignX("right"));
		lJDialog.add(lCancelButton);
		// Enter in a criterion field searches
		lJDialog.getRootPane().setDefaultButton(lSearchButton);
		lJDialog.pack();
		lJDialog.setLocationRelativeTo(component);
		lJDialog.setVisible(true);

		// result
		if (!lOk.get()) 
			return null;
		ListModel<T> lListModel = lJList.getModel();
		// The found list gets every listed result, selected or not, and only on OK.
		for (int i = 0; found != null && i < lListModel.getSize(); i++) 
			found.add(lListModel.getElementAt(i));
		// Null when OK was pressed with nothing selected.
		return lJList.getSelectedValue();
	}

	/** the entities matching the criteria typed, which go in as parameters */
	private List<T> search(EntityManager entityManager, EntityType<T> entityType) {
		String lVar = (iPrefix == null ? "e" : iPrefix);
		StringBuilder lWhere = new StringBuilder();
		List<Object> lValues = new ArrayList<Object>();
		for (Map.Entry<String, JTextField<String>> lEntry : iFields.entrySet()) {
			String lText = lEntry.getValue().getText().trim();
			if (lText.length() == 0) 
				continue;
			Class<?> lType = entityType.getAttribute(lEntry.getKey()).getJavaType();
			// The first criterion opens the where clause, and later ones are joined with and.
			lWhere.append(lValues.isEmpty() ? " where " : " and ");
			if (lType == String.class) {
				// Example: the text "jan" on attribute name gives upper(e.name) like ?1 with the
				// value %JAN%.
				lWhere.append("upper(" + lVar + "." + lEntry.getKey() + ") like ?" + (lValues.size() + 1));
				lValues.add("%" + lText.toUpperCase() + "%");
			}
			else {
				lWhere.append(lVar + "." + lEntry.getKey() + " = ?" + (lValues.size() + 1));
				// Converted to the attribute's Java type, so "42" becomes Integer 42 for an
				// Integer attribute.
				lValues.add(StringUtil.convertStringToStandardTypes(lText, lType));
			}
		}
		String lOrder = (iIdName == null ? "" : " order by " + lVar + "." + iIdName);
		// For example: select e from Person e where upper(e.name) like ?1 and e.age = ?2 order by
		// e.id.
		TypedQuery<T> lQuery = entityManager.createQuery("select " + lVar + " from " + entityType.getName() + " " + lVar + lWhere + lOrder, iEntityClass);
		// Positional parameters start at 1, in the order the criteria were appended.
		for (int i = 0; i < lValues.size(); i++) 
			lQuery.setParameter(i + 1, lValues.get(i));
		return lQuery.getResultList();
	}
}
