package org.welrito.swing;

import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;

import nl.knowledgeplaza.util.GenericsUtil;

/**
 * A combobox showing the values of a map, in the map's order, that tells the key of the selected
 * value. A change of selection fires the property change "selectedItem".
 */
public class JComboBoxMap<K, V> extends JComboBox<V> {
	private static final long serialVersionUID = 1L;

	public JComboBoxMap(Map<K, V> map) {
		super();
		setMap(map);
	}

	// =================================
    // map
    // =================================

	/**
	 * Replaces the entries; the first one is selected. Rebuilding fires no "selectedItem" change.
	 */
	public void setMap(Map<K, V> map) {
		// The flag stays set while items are removed and added, since each of those can change the
		// selection. finally clears it even when iterating the map throws.
		iSettingMap = true;
		try {
			removeAllItems();
			iKeys.clear();
			for (Map.Entry<K, V> lEntry : map.entrySet()) {
				// Each key is kept at the same index as its value in the combobox, which
				// getSelectedKey relies on.
				iKeys.add(lEntry.getKey());
				addItem(lEntry.getValue());
			}
		}
		finally {
			iSettingMap = false;
		}
	}
	private final List<K> iKeys = GenericsUtil.newArrayList();
	private boolean iSettingMap = false;

	/**
	 * The key of the selected value, null when nothing is selected.
	 */
	public K getSelectedKey() {
		int lIndex = getSelectedIndex();
		return lIndex < 0 ? null : iKeys.get(lIndex);
	}

	// =================================
    // selectedItem property
    // =================================

	@Override
	protected void selectedItemChanged() {
		// Read before super updates selectedItemReminder, so the event carries both the old and
		// the new value.
		Object lOldValue = selectedItemReminder;
		super.selectedItemChanged();
		if (!iSettingMap) firePropertyChange("selectedItem", lOldValue, selectedItemReminder);
	}
}
