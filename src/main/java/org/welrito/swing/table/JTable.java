package org.welrito.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.coderazzi.filters.gui.TableFilterHeader;

import nl.knowledgeplaza.math.Fraction;
import nl.knowledgeplaza.util.ExceptionUtil;
import nl.knowledgeplaza.util.StringUtil;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.table.TableColumnModelExt;
import org.welrito.swing.ColorUtil;
import org.welrito.swing.JFormattedTextField;
import org.welrito.swing.JOptionPane;
import org.welrito.swing.SwingUtilities;

/** 
 * JTable is an extension of JXTable, SwingX its table:
 * <UL>
 * <li>default renderers and editors for the primitive number types, Number, Boolean, Calendar, Color, AbstractAction and Fraction</li>
 * <li>renderers and editors per (row, column) via setCellRenderer and setCellEditor</li>
 * <li>alternating row colors</li>
 * <li>resizable rows and columns, and optionally automatic row heights</li>
 * <li>cells are shown as disabled when the table is disabled or not editable, or when the cell is not editable</li>
 * <li>column widths, ordering and visibility can be saved to and restored from the user preferences (see setNameForPreferences)</li>
 * <li>editing is stopped when the focus leaves the table</li>
 * <li>an optional filter header</li>
 * </ul>
 */
public class JTable
    extends org.jdesktop.swingx.JXTable
{
	// --------------------------------------------------------------------------------------------------------------------
	// logging
	// --------------------------------------------------------------------------------------------------------------------
	
    private static final long serialVersionUID = 1L;

    public static final String SOURCECODE_VERSION = "$Revision: 1.139 $";
	
    /**
     * log4j for Logging
     */
    static Logger log4j = Logger.getLogger(JTable.class.getName());

    // --------------------------------------------------------------------------------------------------------------------
    // Constructors
    // --------------------------------------------------------------------------------------------------------------------

    /**
     * Constructs a default <code>JTable</code> that is initialized with a default data model, a default column model, and a
     * default selection model.
     * 
     * @see #createDefaultDataModel
     * @see #createDefaultColumnModel
     * @see #createDefaultSelectionModel
     */
    public JTable() {
        construct();
    }

    /**
     * Constructs a <code>JTable</code> that is initialized with <code>dm</code> as the data model, a default column model, and a
     * default selection model.
     * 
     * @param dm
     *            the data model for the table
     * @see #createDefaultColumnModel
     * @see #createDefaultSelectionModel
     */
    public JTable(javax.swing.table.TableModel dm) {
        super(dm);
        construct();
    }

    /**
     * Constructs a <code>JTable</code> that is initialized with <code>dm</code> as the data model, <code>cm</code> as the column
     * model, and a default selection model.
     * 
     * @param dm
     *            the data model for the table
     * @param cm
     *            the column model for the table
     * @see #createDefaultSelectionModel
     */
    public JTable(javax.swing.table.TableModel dm, TableColumnModel cm) {
        super(dm, cm);
        construct();
    }

    /**
     * Constructs a <code>JTable</code> that is initialized with <code>dm</code> as the data model, <code>cm</code> as the column
     * model, and <code>sm</code> as the selection model. If any of the parameters are <code>null</code> this method will initialize
     * the table with the corresponding default model. The <code>autoCreateColumnsFromModel</code> flag is set to false if
     * <code>cm</code> is non-null, otherwise it is set to true and the column model is populated with suitable
     * <code>TableColumns</code> for the columns in <code>dm</code>.
     * 
     * @param dm
     *            the data model for the table
     * @param cm
     *            the column model for the table
     * @param sm
     *            the row selection model for the table
     * @see #createDefaultDataModel
     * @see #createDefaultColumnModel
     * @see #createDefaultSelectionModel
     */
    public JTable(javax.swing.table.TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
        construct();
    }

    /**
     * Constructs a <code>JTable</code> with <code>numRows</code> and <code>numColumns</code> of empty cells using
     * <code>DefaultTableModel</code>. The columns will have names of the form "A", "B", "C", etc.
     * 
     * @param numRows
     *            the number of rows the table holds
     * @param numColumns
     *            the number of columns the table holds
     * @see javax.swing.table.DefaultTableModel
     */
    public JTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        construct();
    }

    /**
     * Constructs a <code>JTable</code> to display the values in the two dimensional array, <code>rowData</code>, with column names,
     * <code>columnNames</code>. <code>rowData</code> is an array of rows, so the value of the cell at row 1, column 5 can be
     * obtained with the following code:
     * 
     * <pre>
     * rowData[1][5];
     * </pre>
     * 
     * All rows must be of the same length as <code>columnNames</code>.
     * <p>
     * The values in <code>rowData</code> should be instances of subclasses of <code>Object</code> for which there is a
     * <code>TableCellRenderer</code>. By default the <code>toString</code> method is used to render the cell values. Alternatively,
     * if you specify a value for a cell which is not a subclass of <code>Object</code>, the JTable method <code>setValueAt</code>
     * should be overwritten appropriately.
     * 
     * @param rowData
     *            the data for the new table
     * @param columnNames
     *            names of each column
     */
    public JTable(final Object[][] rowData, final Object[] columnNames) {
        super(rowData, columnNames);
        construct();
    }

    @SuppressWarnings("unchecked")
    public JTable(final Vector rowData, final Vector columnNames) {
        super(rowData, columnNames);
        construct();
    }
    
	/**
	 * Must run after super(...) returns. The renderers and editors it installs are instance
	 * fields, and they are only initialized at that point. Each constructor calls it as its last
	 * step.
	 */
	private void construct() {
		// The editor component receives focus when typing starts. The focus handler relies on
		// this, because it tracks focus on components inside the table.
		super.setSurrendersFocusOnKeystroke(true);
        putClientProperty("JTable.autoStartsEdit", Boolean.TRUE);
        
        // auto stop edit to take the cell editor state in to the model
        iFocusLostHandler = new OnFocusStopEditHandler(this);
        // SwingX's own stop-on-focus-lost would also stop it while the standard popup menu shows
        setTerminateEditOnFocusLost(false);

		// Only applied when the look and feel defines the key; otherwise the superclass row height
		// stays.
		if (UIManager.get("Table.RowHeight") != null) {
		    setRowHeight(UIManager.getInt("Table.RowHeight"));
		}

        // defaults
		setDefaultEditor(Object.class, new DefaultCellEditor(cJFormattedTextField));
		
		// Primitive classes are registered too, because a model's getColumnClass may return, for
		// example, int.class rather than Integer.class.
		setDefaultRenderer(Long.TYPE, cNumberRenderer);
		setDefaultEditor(Long.TYPE, cNumberEditor);
		setDefaultRenderer(Integer.TYPE, cNumberRenderer);
		setDefaultEditor(Integer.TYPE, cNumberEditor);
		setDefaultRenderer(Double.TYPE, cNumberRenderer);
		setDefaultEditor(Double.TYPE, cNumberEditor);
		setDefaultRenderer(Byte.TYPE, cNumberRenderer);
		setDefaultEditor(Byte.TYPE, cNumberEditor);
		setDefaultRenderer(Float.TYPE, cNumberRenderer);
		setDefaultEditor(Float.TYPE, cNumberEditor);
		setDefaultRenderer(Short.TYPE, cNumberRenderer);
		setDefaultEditor(Short.TYPE, cNumberEditor);
		
		setDefaultRenderer(Number.class, cNumberRenderer);
		setDefaultEditor(Number.class, cNumberEditor);
		
		setDefaultRenderer(Boolean.class, cBooleanRenderer);
		setDefaultEditor(Boolean.class, cBooleanEditor);
		
		setDefaultRenderer(Calendar.class, cGregorianCalendarRenderer);
		setDefaultEditor(Calendar.class, cGregorianCalendarEditor);
		
		setDefaultRenderer(Color.class, cColorRenderer);
		setDefaultEditor(Color.class, cColorEditor);
		
		setDefaultRenderer(javax.swing.AbstractAction.class, cActionRenderer);
		setDefaultEditor(javax.swing.AbstractAction.class, cActionEditor);

		setDefaultRenderer(Object.class, cDefaultTableCellRenderer);
        setDefaultRenderer(TableModelWithLinenr.RowNr.class, cRowNrRenderer);

		// Fraction values share the number renderer and editor.
		setDefaultRenderer(Fraction.class, cNumberRenderer);
		setDefaultEditor(Fraction.class, cNumberEditor);

        // initialize JToolTip
        ToolTipManager.sharedInstance().registerComponent(this);
        addComponentListener(new org.welrito.swing.ToolTipListener());
        
        // row resizing
        setRowsAreResizable(true);
        
        // column resizing
        setColumnsAreResizable(true);

        // also fill the viewport when the table has few or no rows
        setFillsViewportHeight(true);

        // at least 1 pixel intercell spacing
        if ((getIntercellSpacing().width < 1) || (getIntercellSpacing().height < 1)) {
            setIntercellSpacing(new Dimension(1, 1));
        }
        
        // always use column control
        setColumnControlVisible(true);
        
        // Same sortable rule as in setModel and setRowSorter.
        setSortable(((getRowSorter() == null) && (!(getModel() instanceof TableSorter))));
        
        new JTableMultipleCellsCopyAdapter(this);
	}
	
    // --------------------------------------------------------------------------------------------------------------------
    // Cached renderers/editors needed by Constructor methods
    // --------------------------------------------------------------------------------------------------------------------
	
    private Boolean iInstantiated = true; // by setting this here, rather then initializing the cell editors with null, we can be sure the inner constructors completed
	
	private JFormattedTextField cJFormattedTextField = new JFormattedTextField();
	
	private NumberRenderer cNumberRenderer = new NumberRenderer();
	private org.welrito.swing.table.NumberEditor cNumberEditor = new org.welrito.swing.table.NumberEditor(); // qualified: the plain name is JXTable's nested NumberEditor
	
	private BooleanRenderer cBooleanRenderer = new BooleanRenderer();
	private BooleanEditor cBooleanEditor = new BooleanEditor();
	
	private GregorianCalendarRenderer cGregorianCalendarRenderer = new GregorianCalendarRenderer();
	private GregorianCalendarEditor cGregorianCalendarEditor = new GregorianCalendarEditor();
	
	private ColorRenderer cColorRenderer = new ColorRenderer();
	private ColorEditor cColorEditor = new ColorEditor();
	
	/**
	 * The renderer uses its own ActionEditorImageButton instance, separate from the editor
	 * instance.
	 */
	private UseTableCellEditorAsTableCellRenderer cActionRenderer = new UseTableCellEditorAsTableCellRenderer(new ActionEditorImageButton(null));
	private ActionEditorImageButton cActionEditor = new ActionEditorImageButton(this);
	
    private DefaultTableCellRenderer cDefaultTableCellRenderer = new DefaultTableCellRenderer();
    private TableModelWithLinenr.RowNrRenderer cRowNrRenderer = new TableModelWithLinenr.RowNrRenderer();

	// --------------------------------------------------------------------------------------------------------------------
	// table model
	// --------------------------------------------------------------------------------------------------------------------
	
	public TableModel getTableModel() { return (TableModel)getModel(); }
	
	// --------------------------------------------------------------------------------------------------------------------
	// show exception in dialog
	// --------------------------------------------------------------------------------------------------------------------
	
    public void setShowValueExceptionsInDialog(boolean value) { iShowValueExceptionsInDialog = value; }
    public boolean getShowValueExceptionsInDialog() { return iShowValueExceptionsInDialog; }
	private boolean iShowValueExceptionsInDialog = true;

	// --------------------------------------------------------------------------------------------------------------------
	// swallow set value exceptions
	// --------------------------------------------------------------------------------------------------------------------
	
    public void setSwallowSetValueExceptions(boolean value) { iSwallowSetValueExceptions = value; }
    public boolean getSwallowSetValueExceptions() { return iSwallowSetValueExceptions; }
	private boolean iSwallowSetValueExceptions = false;
	
	// --------------------------------------------------------------------------------------------------------------------
	// alternating row colors
	// --------------------------------------------------------------------------------------------------------------------
	
	public void setAlternatingRowColor(boolean value) { iAlternatingRowColor = value; }
	public boolean getAlternatingRowColor() { return iAlternatingRowColor; }
	private boolean iAlternatingRowColor = true;
	
	public void setAlternateRowColor(Color value) { iAlternateRowColor = value; }
	public Color getAlternateRowColor() { return iAlternateRowColor; }
	/**
	 * Must stay declared above iSecondAlternateRowColor, which is derived from it during field
	 * initialization. It is a new plain Color built from the look-and-feel background's RGB value.
	 */
	private Color iAlternateRowColor = new Color(UIManager.getColor("Table.background").getRGB());
	
	public void setSecondAlternateRowColor(Color value) { iSecondAlternateRowColor = value; }
	public Color getSecondAlternateRowColor() { return iSecondAlternateRowColor; }
	// a slightly brighter or darker variant of the alternate row color
	private Color iSecondAlternateRowColor = ColorUtil.brighterOrDarker(iAlternateRowColor, 0.05);
	
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
    	Component lComponent = super.prepareRenderer(renderer, row, col);
    	
    	// alternating row color
        if (getEditingRow() != row) {
	        // The row being edited keeps its own background. Selected rows keep the selection
	        // color, except while printing, when every row alternates.
	        if (getAlternatingRowColor() && (!isRowSelected(row) || isPrinting())) {
	            // Odd rows (1, 3, ...) get the alternate color, and even rows (0, 2, ...) get the
	            // slightly brighter or darker second color.
	            Color lColor = (row % 2) != 0 ? getAlternateRowColor() : getSecondAlternateRowColor();
	            // != compares references. setBackground is skipped only when the component already
	            // holds this same Color instance.
	            if (lComponent.getBackground() != lColor) lComponent.setBackground(lColor);
	        }
		}
    	
    	// renderers are reused, so reset the enabled state
    	lComponent.setEnabled(true);

    	// show the cells as disabled if the table is disabled or not editable
    	if ((getDisabledTableShowsCellsAsDisabled() && (!(lComponent.isEnabled() == isEnabled()))) ||
    	    (getUneditableTableShowsCellsAsDisabled() && (!(lComponent.isEnabled() == isEditable())))) {
    		// The component was just enabled, so the test reduces to this: the table is disabled,
    		// or the table is not editable, each only when its flag is set.
    		lComponent.setEnabled(false);
    	}
    	
    	// if cell totally not editable
        if (getUneditableCellsShowAsDisabled() && !isCellEditable(row, col)) lComponent.setEnabled(false);
    	
        // auto set row height
        autosetRowHeight(row, lComponent);
    	
        return lComponent;
    }
	
	public boolean getUneditableCellsShowAsDisabled() { return iUneditableCellsShowAsDisabled; }
	public void setUneditableCellsShowAsDisabled(boolean value) { iUneditableCellsShowAsDisabled = value; }
	private boolean iUneditableCellsShowAsDisabled = true;
	public JTable withUneditableCellsShowAsDisabled(boolean value) { setUneditableCellsShowAsDisabled(value); return this; }
	
	public boolean getDisabledTableShowsCellsAsDisabled() { return iDisabledTableShowsCellsAsDisabled; }
	public void setDisabledTableShowsCellsAsDisabled(boolean value) { iDisabledTableShowsCellsAsDisabled = value; }
	private boolean iDisabledTableShowsCellsAsDisabled = true;
	public JTable withDisabledTableShowsCellsAsDisabled(boolean value) { setDisabledTableShowsCellsAsDisabled(value); return this; }
	
	public boolean getUneditableTableShowsCellsAsDisabled() { return iUneditableTableShowsCellsAsDisabled; }
	public void setUneditableTableShowsCellsAsDisabled(boolean value) { iUneditableTableShowsCellsAsDisabled = value; }
	private boolean iUneditableTableShowsCellsAsDisabled = true;
	public JTable withUneditableTableShowsCellsAsDisabled(boolean value) { setUneditableTableShowsCellsAsDisabled(value); return this; }
	
	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		repaint();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        repaint();
    }
    
	/*
	 * Editor
	 */
    
	@Override
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		// Incremented before and decremented in finally, so the count returns to its previous
		// value even when preparing the editor throws.
		iGetValueAtForEditor.incrementAndGet();
		Component lComponent = null;
		try {
			lComponent = super.prepareEditor(editor, row, column);
		}
		finally {
			iGetValueAtForEditor.decrementAndGet();
		}
		
        // auto set row height
        autosetRowHeight(row, lComponent);

        return lComponent;
    }
    
    /**
     * Counts nested prepareEditor calls. isGetValueAtForEditor is true only while
     * super.prepareEditor is running, including any getValueAt it triggers.
     */
    private volatile AtomicInteger iGetValueAtForEditor = new AtomicInteger(0);
    protected boolean isGetValueAtForEditor() { return iGetValueAtForEditor.intValue() > 0; }

    /*
     * generic
     */

    private void autosetRowHeight(final int row, final Component component) {
        
        // automatically set row height for component
	    if (getRowHeightIndividualAutomatical() || getRowHeightAutomatical()) {
	        // Only heights above 10 px are considered, and rows only ever grow. For example, a 24
	        // px component in a 16 px row makes that row 24 px.
	        int lComponentHeight = component.getPreferredSize().height;

	        // grow only this row
	        if ((lComponentHeight > 10) && (lComponentHeight > getRowHeight(row)) && getRowHeightIndividualAutomatical()) {
	            // Deferred with invokeLater because this runs while a row is being rendered or an
	            // editor prepared. The height changes on a later event instead of in the middle of
	            // that work.
	            SwingUtilities.invokeLater(new Runnable() { public void run() { setRowHeight(row, lComponentHeight); } });
	        }

	        // grow all rows
        	if ((lComponentHeight > 10) && (lComponentHeight > getRowHeight()) && getRowHeightAutomatical()) {
        	    // Sets the common height for all rows, under the same 10 px threshold.
        	    SwingUtilities.invokeLater(new Runnable() { public void run() { setRowHeight(lComponentHeight); } });
        	}
        }
    }
    
    @Override
    public void columnMoved(TableColumnModelEvent e) {
    	// stop editing first
    	stopEdit();
    	
    	super.columnMoved(e);
    	
        // save order, not while restoring: each move of restoreColumnOrderPreferences would overwrite the stored order
        if (getAutoSavePreferences() && (iRestoringPreferences == 0)) saveColumnOrderPreferences();
    }
    
    @Override 
    public void columnAdded(TableColumnModelEvent e) {
    	// stop editing first
    	stopEdit();

    	super.columnAdded(e);
        
        // save visible
        if ((iSetModel == 0) && (iRestoringPreferences == 0)) { // do not save if within setModel or while restoring
	        // No save during setModel, when all columns are recreated, or during a restore, when
	        // the layout is only partly applied and would overwrite the stored one.
	        if (getAutoSavePreferences()) savePreferences();
        }        
    }
    
    @Override 
    public void columnRemoved(TableColumnModelEvent e) {
    	// stop editing first
    	stopEdit();

    	super.columnRemoved(e);
        
        // save visible
        if ((iSetModel == 0) && (iRestoringPreferences == 0)) { // do not save if within setModel or while restoring
	        if (getAutoSavePreferences()) savePreferences();
        }        
    }
    
    // --------------------------------------------------------------------------------------------------------------------
    // column resizing
    // --------------------------------------------------------------------------------------------------------------------

    public boolean getColumnsAreResizable() { return (iJTableColumnResizer != null); }
    public void setColumnsAreResizable(boolean value) {
	    if (value) {
	        if (iJTableColumnResizer == null) iJTableColumnResizer = new JTableColumnResizer(this);
	        // Enabling column resizing also pushes the current all-rows-same-height setting to an
	        // existing row resizer.
	        if (iJTableRowResizer != null) iJTableRowResizer.setAllRowsSameHeight(getResizableRowsAreAllSameHeight());
	    }
	    else {
	        if (iJTableColumnResizer != null) {
	            // Both listener kinds are removed so that the dropped resizer no longer reacts to
	            // the mouse.
	            removeMouseListener(iJTableColumnResizer);
	            removeMouseMotionListener(iJTableColumnResizer);
	            iJTableColumnResizer = null;
	        }
	    }
    }
    protected JTableColumnResizer iJTableColumnResizer = null;
    
    // --------------------------------------------------------------------------------------------------------------------
    // row resizing
    // --------------------------------------------------------------------------------------------------------------------

    public boolean getResizableRowsAreAllSameHeight() { return iResizableRowsAreAllSameHeight; }
    public void setResizableRowsAreAllSameHeight(boolean value) { iResizableRowsAreAllSameHeight = value; if (iJTableRowResizer != null) iJTableRowResizer.setAllRowsSameHeight(getResizableRowsAreAllSameHeight()); }
    private boolean iResizableRowsAreAllSameHeight = false;
    
    public boolean getRowsAreResizable() { return (iJTableRowResizer != null); }
    /**
     * Row-height support is switched on whether row resizing is being enabled or disabled.
     */
    public void setRowsAreResizable(boolean value) {
        if (value) {
            if (iJTableRowResizer == null) {
            	iJTableRowResizer = new JTableRowResizer(this);
            }
        }
        else {
            if (iJTableRowResizer != null) {
                removeMouseListener(iJTableRowResizer);
                removeMouseMotionListener(iJTableRowResizer);
                iJTableRowResizer = null;
            }
        }
        
        // the table needs to expand its rows to accomodate variable row heights
        setRowHeightEnabled(true);
    }
    protected JTableRowResizer iJTableRowResizer = null;

    /**
     * Disallow selection changes if the mouse is pressed mapped to row/column resizing 
     */
    @Override
    public void changeSelection(final int row, final int column, final boolean toggle, final boolean extend) {
        // if the mouse is pressed mapped to row/column resizing --> ignore changeSelection
        if ((getCursor() == JTableColumnResizer.resizeCursor) || (getCursor() == JTableRowResizer.resizeCursor)) { return; }
            
        // otherwise process
        super.changeSelection(row, column, toggle, extend);
    }
    
    /**
     * Perform selection changes even if the mouse is pressed mapped to row/column resizing
     */
    public void changeSelectionForced(final int row, final int column, final boolean toggle, final boolean extend) {
        // process
        super.changeSelection(row, column, toggle, extend);
    }
    
    // --------------------------------------------------------------------------------------------------------------------
    // row height
    // --------------------------------------------------------------------------------------------------------------------

    /**
     * Overridden to fire a property change
     */
    @Override
    public void setRowHeight(final int row, final int height) {
        int lOldValue = super.getRowHeight(row);
        super.setRowHeight(row, height);
        // The property name includes the row, for example "rowHeight-3". No event is fired when
        // the height does not change.
        firePropertyChange("rowHeight-"+row, lOldValue, height);
    }

    public void setRowHeightIndividualAutomatical(final boolean value) { iRowHeightIndividualAutomatical = value; }
    public boolean getRowHeightIndividualAutomatical() { return iRowHeightIndividualAutomatical; }
    /**
     * Defaults to false when the look and feel does not define the key.
     */
    private boolean iRowHeightIndividualAutomatical = (UIManager.get("Table.RowHeightIndividualAutomatical") == null) ? false : UIManager.getBoolean("Table.RowHeightIndividualAutomatical");
    public void setRowHeightAutomatical(final boolean value) { iRowHeightAutomatical = value; }
    public boolean getRowHeightAutomatical() { return iRowHeightAutomatical; }
    private boolean iRowHeightAutomatical = (UIManager.get("Table.RowHeightAutomatical") == null) ? false : UIManager.getBoolean("Table.RowHeightAutomatical");

    // --------------------------------------------------------------------------------------------------------------------
	// custom renderer/editor 
	// --------------------------------------------------------------------------------------------------------------------

	/**
	 * renderers and editors per column
	 */
    public void setColumnRenderer( final int column, final TableCellRenderer renderer ) {
    	getColumnModel().getColumn( column ).setCellRenderer( renderer );
    }
    
    public TableCellRenderer getColumnRenderer( final int column ) {
    	return getColumnModel().getColumn( column ).getCellRenderer();
    }
    
    public void setColumnEditor( final int column, final TableCellEditor cellEditor ) {
    	getColumnModel().getColumn( column ).setCellEditor( cellEditor );
    }
    
    public TableCellEditor getColumnEditor( final int column ) {
    	return getColumnModel().getColumn( column ).getCellEditor();
    }
    
    /**
     * renderer/editor per cell, falling back to the default behaviour
     */
    @Override
	public TableCellRenderer getCellRenderer( final int row, final int column ) {
    	// get the table cell renderer for the given row/column
		TableCellRenderer lTableCellRenderer = iTableCellRenderers.get(new Point(row, convertColumnIndexToModel(column)));
		if (lTableCellRenderer == null) {
			lTableCellRenderer = super.getCellRenderer(row, column);
		}
		// Null means neither a per-cell nor a default renderer was found. This is logged, and null
		// is still returned to the caller.
		if (lTableCellRenderer == null) {
			log4j.error("No cell renderer found for (r,c)=("+row+","+column+") class="+getColumnClass(column));
		}
		return lTableCellRenderer;
	}
    /**
     * The column must be a model column index, because lookups convert the view column to the
     * model index first. The row is matched exactly as passed to getCellRenderer. Storing the same
     * cell again replaces the earlier entry, and a null value falls back to the default.
     */
    public void setCellRenderer(int row, int column, TableCellRenderer tableCellRenderer) {
    	// set the table cell renderer for the given row/column
    	iTableCellRenderers.put(new Point(row, column), tableCellRenderer);
    }
    Map<Point, TableCellRenderer> iTableCellRenderers = new HashMap<Point, TableCellRenderer>();

    @Override
	public TableCellEditor getCellEditor( final int row, final int column ) {
    	// return the table cell editor for the given row/column
		TableCellEditor lTableCellEditor = iTableCellEditors.get(new Point(row, convertColumnIndexToModel(column)));
		if (lTableCellEditor == null) {
			lTableCellEditor = super.getCellEditor(row, column);
		}

		// for debugging
		if (lTableCellEditor == null) {
			log4j.error("No cell editor found for (r,c)=("+row+","+column+") class="+getColumnClass(column));
		}
		
		return lTableCellEditor;
	}
    /**
     * Same keying as setCellRenderer: the row as passed and the model column index.
     */
    public void setCellEditor(int row, int column, TableCellEditor tableCellEditor) {
    	// set the table cell editor for the given row/column
    	iTableCellEditors.put(new Point(row, column), tableCellEditor);
    }
    Map<Point, TableCellEditor> iTableCellEditors = new HashMap<Point, TableCellEditor>();

	// --------------------------------------------------------------------------------------------------------------------
	// others
	// --------------------------------------------------------------------------------------------------------------------
	
    /**
     * Overridden in order to count calls, some logicking needs this
     * Counting to allow reentrance
     */
	@Override
	public void setModel(javax.swing.table.TableModel m) {
    	// set model
		iSetModel++;
		// Counted rather than flagged, so a nested setModel does not clear the marker early. The
		// finally keeps the count balanced when super.setModel throws.
		try {
			super.setModel(m);
			// JXTable's own sorting is switched on only when no RowSorter is set and the model is
			// not a TableSorter. The same rule is applied in construct and setRowSorter.
			setSortable(((getRowSorter() == null) && (!(getModel() instanceof TableSorter))));
		}
		finally {
			iSetModel--;
		}
    }
    private volatile int iSetModel = 0;

    /**
     * Track whether the table is being printed
     */
	@Override
	public void print(Graphics g) {
		try {
			// While printing, prepareRenderer also alternates colors on selected rows. The flag is
			// reset in finally even when printing fails.
			iIsPrinting = true;
			super.print(g);
		}
		finally {
			iIsPrinting = false;
		}
	}
	boolean iIsPrinting = false;
	public boolean isPrinting() { return iIsPrinting; }
	
	// --------------------------------------------------------------------------------------------------------------------
	// get/setValueAtAs...
	// --------------------------------------------------------------------------------------------------------------------
	
	public String getValueAtAsString(final int row, final int col) {
		
		// init
		Object lValue = getValueAt(row, col);
		// A null value always yields an empty string, without consulting the editor or renderer.
		if (lValue == null) return "";
		
		// if the cell has an editor and the component implement the JTextComponent interface, get the text from there
		if (isCellEditable(row, col)) {
			// The editor's text is preferred, so the result matches what the user would see when
			// editing. Only the first enabled, editable text child of a container is used.
			TableCellEditor lTableCellEditor = getCellEditor(row, col);
			Component lComponent = lTableCellEditor.getTableCellEditorComponent(this, lValue, false, row, col);
			if (lComponent instanceof javax.swing.text.JTextComponent)
			    return ((javax.swing.text.JTextComponent)lComponent).getText();
			if (lComponent instanceof java.awt.Container) 
			    for (Component lComponent2 : ((Container)lComponent).getComponents())
			        if (lComponent2.isEnabled() && (lComponent2 instanceof javax.swing.text.JTextComponent) && ((javax.swing.text.JTextComponent)lComponent2).isEditable())
			            return ((javax.swing.text.JTextComponent)lComponent2).getText();
		}
		
		// get the renderer for the object and set the value based on the component
		TableCellRenderer lTableCellRenderer = getCellRenderer(row, col);
		// Next comes the renderer's text. After that comes StringUtil's conversion of the raw
		// value.
		Component lComponent = lTableCellRenderer.getTableCellRendererComponent(this, lValue, false, false, row, col);
		if (lComponent instanceof javax.swing.JLabel) {
		    return ((javax.swing.JLabel)lComponent).getText();
		}
		if (lComponent instanceof javax.swing.text.JTextComponent) {
		    return ((javax.swing.text.JTextComponent)lComponent).getText();
		}
		if (lComponent instanceof java.awt.Container) 
		    for (Component lComponent2 : ((Container)lComponent).getComponents())
		        if (lComponent2.isEnabled()) {
		            if (lComponent2 instanceof javax.swing.JLabel) {
		                return ((javax.swing.JLabel)lComponent2).getText();
		            }
		            if (lComponent2 instanceof javax.swing.text.JTextComponent) {
		                return ((javax.swing.text.JTextComponent)lComponent2).getText();
		            }
		        }
		
		// base value on standard data types
		return StringUtil.convertStandardTypesToString(lValue);
	}
	
    @Override
    public Object getValueAt(int row, int column) {
        try {
            return super.getValueAt(row, column);
        }
        catch (RuntimeException e) {
    		// While the error dialog is open, repaints call getValueAt again and may fail again.
    		// The counter keeps those failures from opening a second dialog on top of the first.
    		if (getShowValueExceptionsInDialog() && (iShowErrorMessageDialogAtomicInteger.get() == 0)) { // no nested dialogs
    			try {
    				iShowErrorMessageDialogAtomicInteger.incrementAndGet();
    				JOptionPane.showErrorMessageDialog(javax.swing.SwingUtilities.windowForComponent(this), ExceptionUtil.determineDisplayableMessage(e));
    			}
    			finally {
    				iShowErrorMessageDialogAtomicInteger.decrementAndGet();
    			}
    		}
        	// The exception is always rethrown; the dialog is only an extra notice.
        	throw e;
        }
	}
    private volatile AtomicInteger iShowErrorMessageDialogAtomicInteger = new AtomicInteger(0);

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        try {
            super.setValueAt(aValue, row, column);
        }
        catch (RuntimeException e) {
    		// The dialog is shown even when the exception is then swallowed. A swallowed exception
    		// is only logged, and the model keeps its old value.
    		if (getShowValueExceptionsInDialog()) {
    		    JOptionPane.showErrorMessageDialog(javax.swing.SwingUtilities.windowForComponent(this), ExceptionUtil.determineDisplayableMessage(e));
    		}    
        	if (!getSwallowSetValueExceptions()) {
        		throw e;
        	}
        	
        	log4j.error(ExceptionUtil.describe(e));
        }
	}

	public void setValueAtAsString(String value, int row, int col) {
		try {

		    // default: no translation
		    Object lObject = value;
	        
		    // if the cell is editable
			if (isCellEditable(row, col)) {
				//  get the editor and set the value of the editor
				TableCellEditor lTableCellEditor = getCellEditor(row, col);
				// The text goes through the cell editor, so it is parsed exactly as if the user
				// had typed it.
				Component lComponent = lTableCellEditor.getTableCellEditorComponent(this, getValueAt(row, col), false, row, col);
				if (lComponent instanceof javax.swing.text.JTextComponent) {
					((javax.swing.text.JTextComponent)lComponent).setText(value);
					
					// stop edit and get the new value based on what was in the editor
					if (lTableCellEditor.stopCellEditing()) {
						// stopCellEditing returns false when the editor rejects the text. In that
						// case the method falls through to conversion by column class below.
						lObject = lTableCellEditor.getCellEditorValue();
				        setValueAt(lObject, row, col);
				        return;
					}
				}
				else
					if (lComponent instanceof java.awt.Container) 
					    for (Component lComponent2 : ((Container)lComponent).getComponents())
					        if (lComponent2.isEnabled() && (lComponent2 instanceof javax.swing.text.JTextComponent) && ((javax.swing.text.JTextComponent)lComponent2).isEditable()) {
								((javax.swing.text.JTextComponent)lComponent2).setText(value);
								
								// stop edit and get the new value based on what was in the editor
								if (lTableCellEditor.stopCellEditing()) {
									lObject = lTableCellEditor.getCellEditorValue();
							        setValueAt(lObject, row, col);
							        return;
								}
					        }
			}

		    // base value on standard data types, unless we need to set a String
		    Class lClass = getColumnClass(col);
		    // String columns and a null value are stored as passed, without conversion.
		    if ((value != null) && (lClass != String.class)) {
		        lObject = StringUtil.convertStringToStandardTypes(value, lClass);
		    }
		    
		    // set value
	        setValueAt(lObject, row, col);
		}
		catch (RuntimeException e) {
			// log
			log4j.error("At row="+row+", col="+col+": "+ExceptionUtil.determineDisplayableMessage(e));
    		// Logged with the cell position, then rethrown unchanged.
    		throw e;
		}
	}

	// --------------------------------------------------------------------------------------------------------------------
	// HTML Tooltip
	// --------------------------------------------------------------------------------------------------------------------

	public String getTooltipAt(int row, int column) {
		if (getModel() instanceof TableModel) {
			// Row and column are view indices and are converted to model indices first. For any
			// other model type the result is null.
			return ((TableModel)getModel()).getTooltipAt(convertRowIndexToModel(row), convertColumnIndexToModel(column));
		}
		return null;
	}
	
	/**
	 * The hover tooltip: the model's tooltip of the cell under the mouse, else the default.
	 */
	@Override
	public String getToolTipText(java.awt.event.MouseEvent event) {
		int lRow = rowAtPoint(event.getPoint());
		int lColumn = columnAtPoint(event.getPoint());
		String lTooltip = ((lRow < 0) || (lColumn < 0)) ? null : getTooltipAt(lRow, lColumn);
		return (lTooltip != null) ? lTooltip : super.getToolTipText(event);
	}
	
	// --------------------------------------------------------------------------------------------------------------------
	// row view/model
	// --------------------------------------------------------------------------------------------------------------------
	
	/*
	 * central methods for the view/model row translation
	 */
	@Override
    public int convertRowIndexToView(int modelRowIndex) {
		return super.convertRowIndexToView(modelRowIndex);
	}
	
	@Override
	public int convertRowIndexToModel(int viewRowIndex) {
		return super.convertRowIndexToModel(viewRowIndex);
	}
	
	// --------------------------------------------------------------------------------------------------------------------
	// preferences
	// --------------------------------------------------------------------------------------------------------------------
	
	/**
	 * this value is used to identify the user specific preferences for this table
	 */

	public JTable withNameForPreferences(final String value) { setNameForPreferences(value); return this; }
	/**
	 * Setting the name immediately restores the stored layout for that name. A null or empty name
	 * makes every save and restore a no-op.
	 */
	public void setNameForPreferences(final String value) { iNameForPreferences = value; restorePreferences(); } 
	public String getNameForPreferences() { return iNameForPreferences; }
	private String iNameForPreferences = null;
	
	/**
	 * Enabling saves the complete current layout at once. Disabling stores only the flag, so the
	 * last saved layout stays in the preferences.
	 */
	public void setAutoSavePreferences(final boolean value) { iAutoSavePreferences = value; if (value) { savePreferences(); } else { saveAutoSavePreferences(); } } 
	public boolean getAutoSavePreferences() { return iAutoSavePreferences; } 
	/**
	 * Defaults to true when the look and feel does not define the key.
	 */
	private boolean iAutoSavePreferences = (UIManager.get("Table.AutoSavePrefs") == null) ? true : UIManager.getBoolean("Table.AutoSavePrefs");
	
	public void savePreferences() {
	    saveColumnVisiblePreferences();
	    saveColumnWidthPreferences();
	    saveColumnOrderPreferences();
	    saveAutoSavePreferences();
	}
	
	/**
	 * Order matters: visibility first, so widths and order are applied to the same set of visible
	 * columns they were saved from. The auto-save flag comes last, because restoring it can
	 * trigger a full save.
	 */
	public void restorePreferences() {
	    restoreColumnVisiblePreferences();
	    restoreColumnWidthPreferences();
	    restoreColumnOrderPreferences();
	    restoreAutoSavePreferences();
	}
	private int iRestoringPreferences = 0;
	
	/*
	 * Override methods to trigger save/restore
	 */
	
	@Override
	public void setName(String value) {
		// The restore uses the name for preferences, not the component name set here.
		super.setName(value);
		restorePreferences();
	}
	
	@Override
    public void columnMarginChanged(final ChangeEvent e) {
	    super.columnMarginChanged(e);
	    // Width changes made while restoring are not saved. Otherwise the first restored column
	    // would rewrite all width keys before the other columns got their stored widths.
	    if (getAutoSavePreferences() && (iRestoringPreferences == 0)) saveColumnWidthPreferences();
	}
	
	@Override
	public void setAutoResizeMode(int v) {
		super.setAutoResizeMode(v);
		if (getAutoSavePreferences() && (iRestoringPreferences == 0)) saveColumnWidthPreferences();
	}

	/*
	 * Control resizable columns
	 */
	
	private final static String COLUMN_WIDTH_ID = ".CW.";
	/**
	 * Key scheme under the package preference node: name+".CW."+modelIndex holds a width,
	 * name+".CO."+viewPosition holds a model index, and name+".CV."+modelIndex holds "hidden". For
	 * example, name "orders" with model column 3 shown first at 120 px gives "orders.CO.0"="3" and
	 * "orders.CW.3"="120".
	 */
	private final static String COLUMN_ORDER_ID = ".CO.";
	private final static String COLUMN_HIDDEN_ID = ".CV.";
	
	public void saveColumnWidthPreferences() {
	    if (StringUtil.isEmpty(getNameForPreferences())) return;
	    
	    // The node depends on the runtime class, so a subclass in another package reads and writes
	    // a different node than this class.
	    Preferences lPreferences = Preferences.userNodeForPackage(getClass());
	    try { 
	        // All keys with this prefix are removed first, so entries for columns that no longer
	        // exist do not linger. A BackingStoreException here is only logged, and the new values
	        // are still written.
	        for (String lKey : lPreferences.keys())
	            if (lKey.startsWith(getNameForPreferences()+COLUMN_WIDTH_ID))
					lPreferences.remove(lKey);
	    } 
	    catch (BackingStoreException e) { 
	        log4j.warn(ExceptionUtil.describe(e));
	    }
        lPreferences.put(getNameForPreferences()+".ARM", ""+getAutoResizeMode());
	    for (int i=0; i<getColumnCount(); i++) {
	        // Widths are keyed by model index, so they stay with their column when columns are
	        // reordered.
	        int lModelIdx = getColumnModel().getColumn(i).getModelIndex();
	        String lKey = getNameForPreferences()+COLUMN_WIDTH_ID+lModelIdx;
	        if (log4j.isDebugEnabled()) log4j.debug(lKey+"  <-  "+getColumnModel().getColumn(i).getPreferredWidth());
		    lPreferences.put(lKey, ""+getColumn(i).getPreferredWidth());
	    }
	}
	
	public void restoreColumnWidthPreferences() {
        if (StringUtil.isEmpty(getNameForPreferences())) return;

        Preferences lPreferences = Preferences.userNodeForPackage(getClass());
	    iRestoringPreferences++;
	    try {
	        String lValue = lPreferences.get(getNameForPreferences()+".ARM", null);
		    // A stored value that is not an integer makes Integer.parseInt throw a
		    // NumberFormatException. The restore counter is still decremented in finally.
		    if (lValue != null) setAutoResizeMode(Integer.parseInt(lValue));
		    for (int i=0; i<getColumnCount(); i++) {
		        int lModelIdx = getColumnModel().getColumn(i).getModelIndex();
		        String lKey = getNameForPreferences()+COLUMN_WIDTH_ID+lModelIdx;
		        lValue = lPreferences.get(lKey, null);
		        if (lValue != null) {
		            if (log4j.isDebugEnabled()) log4j.debug(lKey+"  ->  "+lValue);
		            getColumn(i).setPreferredWidth(Integer.parseInt(lValue));
		        }
		    }
	    }
	    finally {
	        iRestoringPreferences--;
	    }
	}

	public void saveColumnOrderPreferences() {
	    if (StringUtil.isEmpty(getNameForPreferences())) return;
	    
	    Preferences lPreferences = Preferences.userNodeForPackage(getClass());
	    try { 
	        for (String lKey : lPreferences.keys())
	            if (lKey.startsWith(getNameForPreferences()+COLUMN_ORDER_ID))
					lPreferences.remove(lKey);
	    } 
	    catch (BackingStoreException e) { 
	        log4j.warn(ExceptionUtil.describe(e));
		} 
	    for (int i=0; i<getColumnCount(); i++) {
	        // Order is keyed by view position; the value is the model index shown there.
	        String lKey = getNameForPreferences()+COLUMN_ORDER_ID+i;
	        if (log4j.isDebugEnabled()) log4j.debug(lKey+"  <-  "+getColumnModel().getColumn(i).getModelIndex());
		    lPreferences.put(lKey, ""+getColumnModel().getColumn(i).getModelIndex());
	    }
	}
	
	public void restoreColumnOrderPreferences() {
        if (StringUtil.isEmpty(getNameForPreferences())) return;

        Preferences lPreferences = Preferences.userNodeForPackage(getClass());
        iRestoringPreferences++;
        try {
    	    for (int i=0; i<getColumnCount(); i++) {
    	        String lValue = lPreferences.get(getNameForPreferences()+COLUMN_ORDER_ID+i, null);
    		    if (lValue != null) {
    		        if (log4j.isDebugEnabled()) log4j.debug(getNameForPreferences()+COLUMN_ORDER_ID+i+"  ->  "+lValue);
    		        int lModelIdx = Integer.parseInt(lValue);
    		        // Only positions from i onward are searched, so positions already restored are
    		        // kept. For example, with view order [0,1,2] and "CO.0"="2", column 2 is moved
    		        // to position 0, giving [2,0,1].
    		        for (int j=i; j<getColumnCount(); j++) 
    		            if ((getColumnModel().getColumn(j).getModelIndex() == lModelIdx) && (j != i)) {
    			            if (log4j.isDebugEnabled()) log4j.debug("moving view column "+j+"  to  "+i);
    			            moveColumn(j, i);
    		            }
    		    }
    	    }
        }
        finally {
            iRestoringPreferences--;
        }
	}
	
	public void saveColumnVisiblePreferences() {
	    if (StringUtil.isEmpty(getNameForPreferences())) return;

	    Preferences lPreferences = Preferences.userNodeForPackage(getClass());
	    try { 
	        for (String lKey : lPreferences.keys())
	            if (lKey.startsWith(getNameForPreferences()+COLUMN_HIDDEN_ID))
					lPreferences.remove(lKey);
	    } 
	    catch (BackingStoreException e) { 
	        log4j.warn(ExceptionUtil.describe(e));
		} 
	    
	    // list of all model columns
	    List<Integer> lHiddenColumns = new ArrayList<Integer>();
	    // Hidden columns are all model columns minus the visible ones. For example, with 5 model
	    // columns and visible model indices 0, 2 and 4, keys for 1 and 3 are stored as "hidden".
	    for (int i=0; i<getModel().getColumnCount(); i++) lHiddenColumns.add(Integer.valueOf(i));
	    // for every column remove the value from the list, because it is visible
	    for (int i=0; i<getColumnCount(); i++) {
	        Integer lIdx = Integer.valueOf(getColumnModel().getColumn(i).getModelIndex());
	        lHiddenColumns.remove(lIdx);
	    }
	    if (log4j.isDebugEnabled()) log4j.debug("Hidden columns="+lHiddenColumns);
	    for (int i=0; i<lHiddenColumns.size(); i++) {
	        String lKey = getNameForPreferences()+COLUMN_HIDDEN_ID+lHiddenColumns.get(i);
	        if (log4j.isDebugEnabled()) log4j.debug(lKey+" = hidden");
		    lPreferences.put(lKey, "hidden");
	    }
	}
	
	public void restoreColumnVisiblePreferences() {
        if (StringUtil.isEmpty(getNameForPreferences())) return;

        Preferences lPreferences = Preferences.userNodeForPackage(getClass());
        iRestoringPreferences++;
        try {
    	    for (int i=0; i<getModel().getColumnCount(); i++) {
    	        String lKey = getNameForPreferences()+COLUMN_HIDDEN_ID+i;
    	        String lValue = lPreferences.get(lKey, null);
    		    if (log4j.isDebugEnabled()) log4j.debug(lKey+"  ->  "+lValue);
    		    if (lValue != null) {
                    // Only columns that are currently visible can be found and hidden. The cast
                    // requires the column model to be a TableColumnModelExt.
                    for (int j=0; j<getColumnCount(); j++) 
                        if (getColumnModel().getColumn(j).getModelIndex() == i) {
    			            if (log4j.isDebugEnabled()) log4j.debug("hiding column modelidx="+i+", viewidx="+j);
    			            ((TableColumnModelExt)getColumnModel()).getColumnExt(j).setVisible(false);
    			        }
    		    }
    	    }
        }
        finally {
            iRestoringPreferences--;
        }
	}

	public void saveAutoSavePreferences() {
        if (StringUtil.isEmpty(getNameForPreferences())) return;

        Preferences lPreferences = Preferences.userNodeForPackage(getClass());
		lPreferences.put(getNameForPreferences()+".ASP", ""+getAutoSavePreferences());
	}
	
	public void restoreAutoSavePreferences() {
        if (StringUtil.isEmpty(getNameForPreferences())) return;

        Preferences lPreferences = Preferences.userNodeForPackage(getClass());
        iRestoringPreferences++;
        try {
    		String lValue = lPreferences.get(getNameForPreferences()+".ASP", null);
    	    // Restoring a stored "true" calls setAutoSavePreferences(true), which writes all
    	    // current preferences back. This is why it runs last in restorePreferences, after the
    	    // layout is applied.
    	    if (lValue != null) setAutoSavePreferences(new Boolean(lValue));
        }
        finally {
            iRestoringPreferences--;
        }
	}

	// --------------------------------------------------------------------------------------------------------------------
	// refreshes the table header, after the model has updated the column name
	// --------------------------------------------------------------------------------------------------------------------

	public void repaintTableHeader() {
		TableColumnModel lTableColumnModel = getColumnModel();
		for (int i=0; i<lTableColumnModel.getColumnCount(); i++) {
			// Header values are taken from the model through the model index, so renamed columns
			// follow reordering.
			lTableColumnModel.getColumn(i).setHeaderValue(getModel().getColumnName(convertColumnIndexToModel(i)));
		}
		getTableHeader().repaint();
	}
	
    // --------------------------------------------------------------------------------------------------------------------
    // table header icons
    // --------------------------------------------------------------------------------------------------------------------

    /**
     * header renderer that adds the sort order icon to the default header renderer
     */
    class CustomTableHeaderRenderer
        extends javax.swing.JPanel
        implements javax.swing.table.TableCellRenderer {
        
        private final Icon iAscIcon;
        private final Icon iDescIcon;
        
        public CustomTableHeaderRenderer (final TableCellRenderer tableCellRenderer) {
            iTableCellRenderer = tableCellRenderer;
            iAscIcon = UIManager.getIcon("Table.ascendingSortIcon");
            iDescIcon = UIManager.getIcon("Table.descendingSortIcon");
        }
            
        
        TableCellRenderer iTableCellRenderer = null;
        @Override
        public Component getTableCellRendererComponent(final javax.swing.JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            
            // get the default component including default border, okay but no sort icon
            JComponent lJComponent = (JComponent)iTableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // the renderer stays installed when the row sorter is set back to null: no sorter, no icon
            if (!(lJComponent instanceof JLabel) || (table.getRowSorter() == null)) return lJComponent;
            JLabel lJLabel = (JLabel)lJComponent;

            // get icon
            List<? extends RowSorter.SortKey> lSortKeys = table.getRowSorter().getSortKeys();
            // Sort keys hold model indices, so the view column is converted before comparing. Only
            // the first matching key sets the icon.
            for (RowSorter.SortKey lSortKey : lSortKeys)
                if (lSortKey.getColumn() == table.convertColumnIndexToModel(column)) {
                    Icon lIcon = (lSortKey.getSortOrder() == SortOrder.ASCENDING) ? iAscIcon : iDescIcon;
                    lJLabel.setIcon(lIcon);
                    break;
                }
                
            // done
            return lJComponent;
        }
        
    }
	
    @Override
    public void setRowSorter(RowSorter<? extends javax.swing.table.TableModel> sorter) {
        super.setRowSorter(sorter);
        setSortable(((getRowSorter() == null) && (!(getModel() instanceof TableSorter))));
        // iInstantiated is still null while the superclass constructor runs, because field
        // initializers only run after it returns. A setRowSorter call made from there skips
        // installing the header renderer. Once construction is done, every call with a non-null
        // sorter and an existing header installs it.
        if (iInstantiated != null) {
	        // Each call with a non-null sorter wraps the current default header renderer again.
	        // Repeated calls therefore nest one CustomTableHeaderRenderer inside another.
	        if ((sorter != null) && (getTableHeader() != null)) 
	            getTableHeader().setDefaultRenderer(new CustomTableHeaderRenderer(getTableHeader().getDefaultRenderer()));
        }
    }
    
	// --------------------------------------------------------------------------------------------------------------------
	// filter header
	// --------------------------------------------------------------------------------------------------------------------

    private net.coderazzi.filters.gui.TableFilterHeader tableFilterHeader = null;
    public boolean isFilterHeaderEnabled() { return (tableFilterHeader != null) && tableFilterHeader.isEnabled(); } 
    public void setFilterHeaderEnabled(boolean filterHeaderEnabled) {
        // The filter header is created on the first enable and never discarded. Disabling only
        // hides and disables it.
        if ((filterHeaderEnabled) && (tableFilterHeader == null)) 
        	tableFilterHeader = new TableFilterHeader(this);
        if (tableFilterHeader != null) {
        	tableFilterHeader.setVisible(filterHeaderEnabled);
        	tableFilterHeader.setEnabled(filterHeaderEnabled);
        }
    }
    public net.coderazzi.filters.gui.TableFilterHeader getTableFilterHeader() {
        return tableFilterHeader;
    }

	// --------------------------------------------------------------------------------------------------------------------
	// help
	// --------------------------------------------------------------------------------------------------------------------
	
	/**
	 * prints out the bindings to console
	 */
	public void printBindings() {
		Object[] lAllKeys = getActionMap().allKeys();
		for (int a=0; a<lAllKeys.length; a++) {
			System.out.println(lAllKeys[a]);
		}

		KeyStroke[] lAllKeystrokes = getInputMap().allKeys();
		for (int a=0; a<lAllKeystrokes.length; a++) {
			System.out.println(lAllKeystrokes[a]+"=>"+getInputMap().get(lAllKeystrokes[a]));
		}
	}
	
	/**
	 * Normally, this is done when the user tabs/clicks out of the table 
	 */
	public void stopEdit() {
		if (!isEditing()) return;
		// The finally also runs when stopCellEditing throws or refuses an invalid value. The
		// remaining edit is then cancelled, so the table leaves edit mode and the unaccepted value
		// is lost.
		try {
			if (getCellEditor() != null) getCellEditor().stopCellEditing();
		}
		finally {
			// if stopping did not end the edit, force a cancel
			if (isEditing() && (getCellEditor() != null )) getCellEditor().cancelCellEditing();
		}
	}
	public void cancelEdit() {
		if (!isEditing()) return;
		if (getCellEditor() != null) getCellEditor().cancelCellEditing();
	}

    @Override
    public void tableChanged(TableModelEvent e) {
    	// cancel edit if the cell edited is modified
		if (isEditing()) {
			// the event holds model indices, the editing cell view indices
			int lEditingRowIdx = convertRowIndexToModel(getEditingRow());
			int lEditingColumnIdx = convertColumnIndexToModel(getEditingColumn());
			// The edit is cancelled when the event is null, reports a header change or all
			// columns, or when its row range and column cover the cell being edited. Negative
			// first, last or column values count as "all".
			if (    (e == null) || 
					(e.getFirstRow() == TableModelEvent.HEADER_ROW) ||
					(e.getColumn() == TableModelEvent.ALL_COLUMNS) ||
					(((e.getFirstRow() < 0) || (e.getFirstRow() <= lEditingRowIdx)) && 
					((e.getLastRow() < 0)  || (e.getLastRow() >= lEditingRowIdx)) && 
					((e.getColumn() < 0) || (e.getColumn() == lEditingColumnIdx)))) {
				// Cancelling happens before super.tableChanged, so the pending editor value is
				// dropped rather than written over the changed data.
				cancelEdit();
			}
		}
    	
		// continue
		super.tableChanged(e);
    }
	
    // --------------------------------------------------------------------------------------------------------------------
	// sorted model
	// --------------------------------------------------------------------------------------------------------------------
    
    public final static String SORTERCHANGED_PROPERTYID = "sorterChanged";
    
    /**
     * The old value passed with the property change is null, so the event fires for every sorter
     * change. Its new value is the event type.
     */
    @Override
    public void sorterChanged(RowSorterEvent e) {
        // standard logic
        super.sorterChanged(e);
        
        // notify
        firePropertyChange(SORTERCHANGED_PROPERTYID, null, e.getType());
    }
    
    // --------------------------------------------------------------------------------------------------------------------
	// stop edit on focus change
	// --------------------------------------------------------------------------------------------------------------------

    /**
     * Stops the edit when the focus leaves the table. 
     */
    protected OnFocusStopEditHandler iFocusLostHandler = null;
    
    /**
     * Static and with a weak reference, so the table is not kept alive by the focus manager
     */
    protected static class OnFocusStopEditHandler implements java.beans.PropertyChangeListener {

        public OnFocusStopEditHandler(final JTable jtable) {
            // A weak reference is used because the focus manager holds this listener for the life
            // of the application. It must not keep the table alive.
            iReference = new java.lang.ref.WeakReference<JTable>(jtable);
            startListening();
        }
        private java.lang.ref.Reference<JTable> iReference = null;
        
        public void startListening() {
        	// The guard prevents a double registration, which would handle every focus change
        	// twice.
        	if (iKeyboardFocusManagerRegistered) return;
        	KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", this);
        	iKeyboardFocusManagerRegistered = true;
        }
        protected volatile boolean iKeyboardFocusManagerRegistered = false;
        
        public void stopListening() {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", this);
            iKeyboardFocusManagerRegistered = false;
        }
        
        @Override
        public void propertyChange(final PropertyChangeEvent ev) {
            // if no table, stop listening
            JTable lJTable = iReference.get();
            // Once the table has been garbage collected, the next focus change unregisters the
            // listener.
            if (lJTable == null) {
                stopListening();
                return;
            }
            
            // if not editing we do not have to stop
            if (!lJTable.isEditing()) return;
            
            // Get the top-most parents, only focus changes within the same top level are handled.
            Component lTableTopLevel = javax.swing.SwingUtilities.getRoot(lJTable);
            // Roots are compared so that focus moving to another window, such as a dialog, never
            // stops the edit.
            Component lOldComponent = (Component)ev.getOldValue();
            Component lOldComponentTopLevel = lOldComponent == null ? null : javax.swing.SwingUtilities.getRoot(lOldComponent);
            Component lNewComponent = (Component)ev.getNewValue();
            Component lNewComponentTopLevel = lNewComponent == null ? null : javax.swing.SwingUtilities.getRoot(lNewComponent);

            // when the focus goes to a component descending from the table we set state to STATE_GAINED_FOCUS
            if ( lNewComponent != null &&
                 lNewComponent != lJTable &&
                 lNewComponentTopLevel == lTableTopLevel &&
                 javax.swing.SwingUtilities.isDescendingFrom(lNewComponent, lJTable)) {
            	// Focus entered an editor component inside the table. It is remembered, and any
            	// pending stop is cleared.
            	setState(STATE_GAINED_FOCUS);
            	iFocusedInTableComponent = lNewComponent;
            	iWriteToModelIfNextFocusIsOutsideTable = false;
                return;
            }
            
            // when the focus comes from the component descending from the table we set state to STATE_LOSING_FOCUS
            // and remember that the edit must be stopped if the next focus is outside the table
            if ( lOldComponent != null &&
                 javax.swing.SwingUtilities.isDescendingFrom(lOldComponent, lJTable) &&
                 lOldComponent != lJTable &&
                 lOldComponentTopLevel == lTableTopLevel &&
                 iFocusedInTableComponent == lOldComponent) {
                // Only leaving the remembered component counts. Focus moving to the table itself
                // changes nothing.
                setState(STATE_LOSING_FOCUS);

                // when hiding the table, also stop editing
                if (!org.welrito.swing.SwingUtilities.isComponentVisibleToUser(lJTable)) {
              	    // A table that is no longer visible to the user cannot get focus back, so the
              	    // edit is stopped immediately.
              	    setState(STATE_UNFOCUSED);
                    lJTable.stopEdit();
                    return;
                }
                
                // The edit is stopped on the next focus change, and only if that change lands
                // outside the table.
                iWriteToModelIfNextFocusIsOutsideTable = true;
                return;
            }
            
            // When the focus goes from the table to a component outside the table, within the same top level, the edit is stopped and written to the model.
            if ( lNewComponent != null &&
                 lNewComponent != lJTable &&
                 lNewComponentTopLevel == lTableTopLevel &&
                !javax.swing.SwingUtilities.isDescendingFrom(lNewComponent, lJTable) &&
                iWriteToModelIfNextFocusIsOutsideTable) {
                // popup menus need the edit to continue
	            if (lNewComponent instanceof javax.swing.JComponent) {
	            	// If the new focus owner contains a popup menu, or the standard popup is
	            	// showing, the edit is kept open.
	            	List lComponents = org.welrito.swing.SwingUtilities.flattenComponentTree((javax.swing.JComponent)lNewComponent);
	            	for (int i=0; i<lComponents.size(); i++) {
	            		if (lComponents.get(i) instanceof javax.swing.JPopupMenu) return;
	            	}
	            }
            	if (org.welrito.swing.StandardComponentPopupMenu.get().isPopupVisible()) return;
            	
        	    setState(STATE_UNFOCUSED);
			    lJTable.stopEdit();
            	return;
            }
        }
        
        // the last focused component within the table
        public Component iFocusedInTableComponent = null;
        
        // set when the focus left a component within the table, the edit is stopped if the next focus is outside the table
        boolean iWriteToModelIfNextFocusIsOutsideTable = false;
        
        /**
         * allows you to determine what is going on
         * @return returns 0 (=UNFOCUSED), 1 (=GAINED_FOCUS), 2 (=LOSING_FOCUS)
         */
        public int getState() { return iState; }
        /**
         * Listeners are notified on every state change, with 0, 1 or 2.
         */
        private void setState(final int value) { iState = value; fireOnFocusStopEditEvent(value); }
        int iState = STATE_UNFOCUSED;
        final static int STATE_UNFOCUSED = 0;  
        final static int STATE_GAINED_FOCUS = 1;  
        final static int STATE_LOSING_FOCUS = 2;
        
        // --------------------------------------------------------------------------------------------------------------------
    	// listeners
    	// --------------------------------------------------------------------------------------------------------------------
	        
        public void addOnFocusStopEditListener(final OnFocusStopEditListener l) { iListeners.add(l); }
    	public void removeOnFocusStopEditListener(final OnFocusStopEditListener l) { iListeners.remove(l); }
    	public void fireOnFocusStopEditEvent(final int state) { for (int i=0; i<iListeners.size(); i++) iListeners.get(i).actionOnFocusStopEdit(state); }
    	private List<OnFocusStopEditListener> iListeners = new ArrayList<OnFocusStopEditListener>();
    }
	interface OnFocusStopEditListener { 
	    void actionOnFocusStopEdit(int state);
	}

	/**
     * this allows subclasses to do some nifty row color marking...
     */
    protected void resetDefaultTableCellRendererColors(final java.awt.Component renderer, final int row
            , final int column) {
    }

}
