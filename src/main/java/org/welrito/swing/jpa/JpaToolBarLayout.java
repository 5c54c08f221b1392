package org.welrito.swing.jpa;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.UIResource;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Toolbar layout keeping a vertical and a horizontal MigLayout with the same components. A change
 * of orientation just picks the other one, without re-adding components.
 */
public class JpaToolBarLayout implements LayoutManager2, Serializable, PropertyChangeListener, UIResource {
    private static final long serialVersionUID = 1L;

    /**
     * The layout manager for the current orientation.
     *
     * @serial
     */
    private MigLayout iActiveLayoutManager;

    /**
     * The layout manager for vertical orientation.
     *
     * @serial
     */
    private MigLayout iLayoutManagerVertical;

    /**
     * The layout manager for horizontal orientation.
     *
     * @serial
     */
    private MigLayout iLayoutManagerHorizontal;

    /**
     * Component that does not get the grow/push constraints (e.g. busy component)
     */
    private final Component iBusyComponent;

    //
    // Constructors
    //

    /**
     * Creates a layout manager for a toolbar.
     * <p/>
     * <p>The orientation of this layout
     * manager will initially be <code>HORIZONTAL</code>.
     */
    public JpaToolBarLayout() {
        this(SwingConstants.HORIZONTAL, null);
    }

    /**
     * Creates a layout manager for a toolbar with the
     * specified orientation.
     *
     * @param orientation the orientation for the toolbar - one of
     *                    <code>SwingConstants.HORIZONTAL</code> or
     *                    <code>SwingConstants.VERTICAL</code>
     */
    public JpaToolBarLayout(int orientation) {
        this(orientation, null);
    }

    /**
     * Creates a layout manager for a toolbar with the
     * specified orientation.
     *
     * @param orientation the orientation for the toolbar - one of
     *                    <code>SwingConstants.HORIZONTAL</code> or
     *                    <code>SwingConstants.VERTICAL</code>
     * @param busyComponent Component that gets no grow/push constraints
     */
    public JpaToolBarLayout(final int orientation, final Component busyComponent) {
        // hideMode(3) makes hidden components take no space and no gaps. insets("0") removes the
        // outer margin.
        iBusyComponent = busyComponent;
        // Set up layout for vertical case
        iLayoutManagerVertical = new MigLayout(new LC().hideMode(3).insets("0").fillX().flowY());

        // Set up layout for horizontal case
        iLayoutManagerHorizontal = new MigLayout(new LC().hideMode(3).insets("0").fillX());

        // Any orientation other than JToolBar.VERTICAL selects the horizontal layout.
        this.updateOrientation(orientation);
    }

    //
    // Property Change events
    //

    /**
     * This method is called when a bound property is changed.
     *
     * @param e This parameter contains all the information about the property
     *          change event.
     */
    public void propertyChange(PropertyChangeEvent e) {
        // Only "orientation" is handled. Its new value is unboxed from an Integer.
        String name = e.getPropertyName();

        //
        // Toolbar orientation
        //
        if (name.equals("orientation")) {
            int orientation = (Integer) e.getNewValue();

            this.updateOrientation(orientation);
        }
    }

    private void updateOrientation(final int orientation) {
        // Setup active layout manager
        iActiveLayoutManager = (orientation == JToolBar.VERTICAL) ? iLayoutManagerVertical : iLayoutManagerHorizontal;
    }

    //
    // LayoutManager interface
    //

    public void addLayoutComponent(final String name, final Component comp) {
        // Every component goes into both layouts so the inactive one is ready when orientation
        // flips. The constraints set afterwards replace any derived from name.
        iLayoutManagerVertical.addLayoutComponent(name, comp);
        // exclude the busy component from this automatic constraint addition
        if (comp == iBusyComponent) {
            // The busy component gets empty constraints so it keeps its own size instead of
            // growing.
            iLayoutManagerVertical.setComponentConstraints(comp, new CC());
        }
        else {
            iLayoutManagerVertical.setComponentConstraints(comp, new CC().grow().push());
        }
        iLayoutManagerHorizontal.addLayoutComponent(name, comp);
        // exclude the busy component from this automatic constraint addition
        if (comp == iBusyComponent) {
            iLayoutManagerHorizontal.setComponentConstraints(comp, new CC());
        }
        else {
            iLayoutManagerHorizontal.setComponentConstraints(comp, new CC().grow().push());
        }
    }

    /**
     * The passed constraints are not used; the component is added as by name, so both layouts
     * give grow().push() to all but the busy component.
     */
    public void addLayoutComponent(final Component comp, final Object constraints) {
        addLayoutComponent((String)null, comp);
    }

    /**
     * Removed from both so the inactive layout keeps no stale entry.
     */
    public void removeLayoutComponent(final Component comp) {

        iLayoutManagerVertical.removeLayoutComponent(comp);
        iLayoutManagerHorizontal.removeLayoutComponent(comp);

    }

    /**
     * Size and layout calls below go to the active layout only.
     */
    public Dimension preferredLayoutSize(final Container target) {
        return iActiveLayoutManager.preferredLayoutSize(target);
    }

    public Dimension minimumLayoutSize(final Container target) {
        return iActiveLayoutManager.minimumLayoutSize(target);
    }

    public Dimension maximumLayoutSize(final Container target) {
        return iActiveLayoutManager.maximumLayoutSize(target);
    }

    public void layoutContainer(final Container target) {
        iActiveLayoutManager.layoutContainer(target);
    }

    public float getLayoutAlignmentX(final Container target) {
        return iActiveLayoutManager.getLayoutAlignmentX(target);
    }

    public float getLayoutAlignmentY(final Container target) {
        return iActiveLayoutManager.getLayoutAlignmentY(target);
    }

    public void invalidateLayout(final Container target) {
        iActiveLayoutManager.invalidateLayout(target);
    }
}
