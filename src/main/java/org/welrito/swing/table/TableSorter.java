package org.welrito.swing.table;

/**
 * Marks a table model that sorts itself; JTable then leaves its own sorting off.
 */
public interface TableSorter {
}
