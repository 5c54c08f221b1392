/*
 * A javax.swing.JList that installs this package's DefaultListCellRenderer and clears its
 * selection whenever its model reports a contents change. Each constructor calls construct() after
 * super(). setModel moves the one listener from the old model to the new one, so only the current
 * model can clear the selection. recalculateCellSizes makes a Basic look-and-feel UI rebuild its
 * cached cell layout.
 */
package org.welrito.swing;

import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicListUI;

import org.welrito.swing.list.DefaultListCellRenderer;

/*
 * Improved JList
 */
public class JList extends javax.swing.JList {
    private static final long serialVersionUID = 1L;
    final public static String SOURCECODE_VERSION = "$Revision: 1.5 $";
    
    /**
     * default constructor
     */
    public JList(){
        super();
        
        construct();
    }

    public JList(ListModel dataModel){
        super(dataModel);
        
        construct();
    }

    public JList(Object[] listData){
        super(listData);
        
        construct();
    }

    public JList(Vector<?> listData){
        super(listData);
        
        construct();
    }
    
    /**
     * This runs after super() and after the field initialisers, so iListDataListener is already
     * set here. A null model simply gets no listener.
     */
    private void construct() {
        if (getModel() != null) {
            getModel().addListDataListener(iListDataListener);
        }
        setCellRenderer(new DefaultListCellRenderer());
    }

    @Override
    public void setModel(ListModel model) {
        // The listener is detached before super.setModel, so the replaced model can no longer
        // clear this list's selection.
        if (getModel() != null) {
            getModel().removeListDataListener(iListDataListener);
        }
        super.setModel(model);
        if (getModel() != null) {
            getModel().addListDataListener(iListDataListener);
        }
    }

    /**
     * Only contentsChanged acts; insertions and removals are ignored here.
     */
    private ListDataListener iListDataListener = new ListDataListener() {
        public void intervalAdded(ListDataEvent e) {
        }

        public void intervalRemoved(ListDataEvent e) {
        }

        public void contentsChanged(ListDataEvent e) {
            clearSelection();
        }
    };

    /**
     * Forces a recalculation of the entire JList.
     */
    public void recalculateCellSizes() {
        if (getUI() instanceof BasicListUI) {
            BasicListUI ui = (BasicListUI) getUI();
            try {
                // updateLayoutState is not public, so it is looked up on BasicListUI and opened
                // with setAccessible. Any failure, such as a missing method or a refused access,
                // is printed and the layout stays as it was.
                java.lang.reflect.Method method = BasicListUI.class.getDeclaredMethod("updateLayoutState");
                method.setAccessible(true);
                method.invoke(ui);
                revalidate();
                repaint();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
