/*
 * Static factory helpers that build Swing panels with a preset layout and can fill them in one
 * call. Most builders start from createPanel, a transparent horizontal BoxLayout panel, and then
 * swap in another layout. The layouts used are BoxLayout along either axis with rigid-area
 * spacers, BorderLayout with optional regions, SplitterLayout, ButtonBarLayout, GridLayout, or a
 * FlowScrollLayout inside a vertical-only scroll pane. The many overloads funnel into a few
 * full-argument versions, filling in defaults such as 2-pixel spacing, zero gaps and opaque true.
 * Other helpers replace a window's content, wrap a component in margins, and build gradient panels
 * or titled panels with a shadow.
 */
package org.welrito.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.LayoutManager;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

import org.welrito.swing.splitter.SplitterLayout;

/**
 * JPanel Utils
 *
 * Utility methods used to simplify working with JPanels with different layouts
 *
 */
public class JPanelUtils {

    // ===========================
    // PANELS
    // ===========================

    // With the JPanel you can group controls together
    // JPanels can have a layout
    // JPanels are not completely transparent: if the panel has a border or a background color
    // this will be painted where the components are NOT
    // JPanels can have padding and borders



    // ===========================
    // FACTORY
    // ===========================

    /*
     * Default JPanel
     */
    public static JPanel createPanel() {
        // Starts as a horizontal BoxLayout and non-opaque, so the parent's background shows
        // through; most other factories here begin from this panel and then replace the layout.
        JPanel lJPanel = new JPanel();
        lJPanel.setLayout(new BoxLayout(lJPanel, BoxLayout.LINE_AXIS));
        lJPanel.setOpaque(false);
        return lJPanel;
    }
    /**
     * Surrounds the component with fixed empty strips. BorderLayout gives WEST and EAST their
     * preferred width and stretches their height, and gives NORTH and SOUTH their preferred height
     * across the full width, so the 1-pixel second dimension of each strip has no effect. Example:
     * left 10 and top 5 give a 10-pixel strip on the left and a 5-pixel strip on top. Returns the
     * new wrapper, not the component.
     */
    public static JPanel addMarginAround(Component component, int top, int left, int bottom, int right) {
        JPanel lJPanel = JPanelUtils.createBorderLayoutPanel();
        lJPanel.add(component, BorderLayout.CENTER);
        // I need this for spacing
        lJPanel.add(Box.createRigidArea(new Dimension(left, 1)), BorderLayout.WEST);
        lJPanel.add(Box.createRigidArea(new Dimension(right, 1)), BorderLayout.EAST);
        lJPanel.add(Box.createRigidArea(new Dimension(1, top)), BorderLayout.NORTH);
        lJPanel.add(Box.createRigidArea(new Dimension(1, bottom)), BorderLayout.SOUTH);
        return lJPanel;
    }
    /**
     * Argument-order variant that delegates unchanged.
     */
    public static JPanel addMarginAround(int top, int left, int bottom, int right, Component component) {
        return addMarginAround(component, top, left, bottom, right);
    }

    /**
     * Keeps createPanel's non-opaque setting and only swaps the layout manager.
     */
    public static JPanel createPanel(LayoutManager layout) {
        JPanel lJPanel = createPanel();
        lJPanel.setLayout(layout);
        return lJPanel;
    }

    /*
     * JPanel with layout BoxLayout(LINE_AXIS)
     */
    public static JPanel createHorizontalPanel() {
        JPanel lJPanel = createPanel();
        lJPanel.setLayout(new BoxLayout(lJPanel, BoxLayout.LINE_AXIS));
        return lJPanel;
    }

    /*
     * A JPanel with layout BoxLayout(LINE_AXIS) with the passed components in it
     *
     * Example:
     * JPanelUtils.createHorizontalPanel(lImageLabel, lTitleLabel, ...);
     */
    public static JPanel createHorizontalPanel(Component... components) {
        // Uses a default spacing of 2 pixels.
        return createHorizontalPanel(2, components);
    }
    /**
     * Puts a rigid spacer before the first component, between each pair and after the last, so n
     * components give 2n+1 children. Example: spacing 2 with three components yields seven
     * children and four 2-pixel gaps, 8 pixels in total. A null array yields a panel holding only
     * the single leading spacer.
     */
    public static JPanel createHorizontalPanel(int spacing, Component... components) {
        JPanel lJPanel = createHorizontalPanel();
        Dimension lDimension = new Dimension(spacing, 0);
        lJPanel.add(Box.createRigidArea(lDimension));
        for (int i=0; components != null && i<components.length; i++) {
            lJPanel.add(components[i]);
            lJPanel.add(Box.createRigidArea(lDimension));
        }
        return lJPanel;
    }

    /*
     * JPanel with layout BoxLayout(PAGE_AXIS)
     */
    public static JPanel createVerticalPanel() {
        JPanel lJPanel = createPanel();
        lJPanel.setLayout(new BoxLayout(lJPanel, BoxLayout.PAGE_AXIS));
        return lJPanel;
    }

    /*
     * A JPanel with layout BoxLayout(PAGE_AXIS) with the passed components in it
     *
     * Example:
     * JPanelUtils.createVerticalPanel(lImageLabel, lTitleLabel, ...);
     */
    public static JPanel createVerticalPanel(Component... components) {
        // Uses a default vertical spacing of 2 pixels.
        return createVerticalPanel(2, components);
    }
    /**
     * Vertical counterpart of the horizontal builder: the spacers are 0 wide and spacing tall,
     * with the same before, between and after placement and the same null-array handling.
     */
    public static JPanel createVerticalPanel(int spacing, Component... components) {
        JPanel lJPanel = createVerticalPanel();
        Dimension lDimension = new Dimension(0, spacing);
        lJPanel.add(Box.createRigidArea(lDimension));
        for (int i=0; components != null && i<components.length; i++) {
            lJPanel.add(components[i]);
            lJPanel.add(Box.createRigidArea(lDimension));
        }
        return lJPanel;
    }

    /*
     * JPanel with layout BorderLater with a gap
     */
    public static JPanel createBorderLayoutPanel(int hgap, int vgap) {
        // The gaps are the horizontal and vertical pixels BorderLayout leaves between regions; the
        // panel stays non-opaque as createPanel made it.
        return createPanel(new BorderLayout(hgap, vgap));
    }
    public static JPanel createBorderLayoutPanel() {
        return createBorderLayoutPanel(0, 0);
    }

    /*
     * A JPanel with layout BorderLater with the passed components inside.
     * If one of the compnents is null, then that space is not used.
     *
     * Example:
     * JPanelUtils.createBorderLayoutPanel(lImageLabel, null, null, null, lTitleLabel);
     */
    public static JPanel createBorderLayoutPanel(Component center, Component north, Component east, Component south, Component west) {
        // Unlike the no-argument createBorderLayoutPanel, this overload makes the panel opaque.
        return createBorderLayoutPanel(center, north, east, south, west, true);
    }
    /**
     * Arguments run center, north, east, south, west. A null region is skipped, so BorderLayout
     * gives that side no space and the center grows into it. The opaque flag overrides
     * createPanel's transparent default.
     */
    public static JPanel createBorderLayoutPanel(Component center, Component north, Component east, Component south, Component west, boolean opaque, int hgap, int vgap) {
        JPanel lJPanel = createBorderLayoutPanel(hgap, vgap);
        lJPanel.setOpaque(opaque);
        if (center != null) lJPanel.add(center, BorderLayout.CENTER);
        if (north != null) lJPanel.add(north, BorderLayout.NORTH);
        if (south != null) lJPanel.add(south, BorderLayout.SOUTH);
        if (west != null) lJPanel.add(west, BorderLayout.WEST);
        if (east != null) lJPanel.add(east, BorderLayout.EAST);
        return lJPanel;
    }
    public static JPanel createBorderLayoutPanel(Component center, Component north, Component east, Component south, Component west, int hgap, int vgap) {
        return createBorderLayoutPanel(center, north, east, south, west, true, hgap, vgap);
    }
    public static JPanel createBorderLayoutPanel(Component center, Component north, Component east, Component south, Component west, boolean opaque) {
        return createBorderLayoutPanel(center, north, east, south, west, opaque, 0, 0);
    }
    /**
     * Builds a new BorderLayout panel holding the center and one side. Adding a component that
     * already has a parent moves it out of that parent, because Swing allows only one parent per
     * component.
     */
    public static JPanel addToEast(Component center, Component other, boolean opaque) {
        return createBorderLayoutPanel(center, null, other, null, null, opaque);
    }
    public static JPanel addToNorth(Component center, Component other, boolean opaque) {
        return createBorderLayoutPanel(center, other, null, null, null, opaque);
    }
    public static JPanel addToWest(Component center, Component other, boolean opaque) {
        return createBorderLayoutPanel(center, null, null, null, other, opaque);
    }
    public static JPanel addToSouth(Component center, Component other, boolean opaque) {
        return createBorderLayoutPanel(center, null, null, other, null, opaque);
    }
    /**
     * The two-argument forms make the wrapper opaque.
     */
    public static JPanel addToEast(Component center, Component other) {
        return createBorderLayoutPanel(center, null, other, null, null, true);
    }
    public static JPanel addToNorth(Component center, Component other) {
        return createBorderLayoutPanel(center, other, null, null, null, true);
    }
    public static JPanel addToWest(Component center, Component other) {
        return createBorderLayoutPanel(center, null, null, null, other, true);
    }
    public static JPanel addToSouth(Component center, Component other) {
        return createBorderLayoutPanel(center, null, null, other, null, true);
    }

    /*
     * Scrolling JPanel with a vertical scrollbar and no horizontal scrollbar
     *
     * Example:
     * JScrollPane lScrollPane = createVerticalFlowJScrollPane();
     * lScrollPane.add(JLabelUtils.createFixedStringJLabel(3, "label1"), ConstraintsUtil.newRelativeRowConstraints() );
     * 									 lScrollPane.add(JLabelUtils.createFixedStringJLabel(3, "label2"), ConstraintsUtil.newRelativeRowConstraints() );
     *
     * Alternative:
     * JScrollPane lScrollPane = createVerticalFlowJScrollPane(component1, component2, ... );
     */
    public static JScrollPane createVerticalFlowJScrollPane() {
        // The view panel must exist before the scroll pane, and its layout is set only afterwards
        // because FlowScrollLayout takes the scroll pane in its constructor. The vertical
        // scrollbar is always shown and the horizontal one never.
        JPanel lPanel = createPanel();
        JScrollPane lJScrollPane = new JScrollPane(lPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        lPanel.setLayout(new FlowScrollLayout(lJScrollPane));
        return lJScrollPane;
    }
    public static JScrollPane createVerticalFlowJScrollPane(Component... components) {
        JScrollPane lJScrollPane = createVerticalFlowJScrollPane();
        // Recovers the panel created above from the viewport. Unlike the BoxLayout builders, a
        // null array here throws NullPointerException on length.
        JPanel lJPanel = (JPanel)lJScrollPane.getViewport().getView();
        for (int i=0; i<components.length; i++) {
            lJPanel.add(components[i]);
        }
        return lJScrollPane;
    }

    // ===========================
    // Splitter PANEL
    // ===========================

    public static JPanel createHorizontalSplitterPanel() {
        JPanel lJPanel = createPanel();
        // JSplitPane resolves to this package's subclass, which inherits the orientation constants
        // from javax.swing.JSplitPane.
        lJPanel.setLayout(new SplitterLayout(JSplitPane.HORIZONTAL_SPLIT));
        return lJPanel;
    }
    /**
     * Arguments may mix components with String or Integer constraints, as handled by
     * addComponentsToSplitterPanel.
     */
    public static JPanel createHorizontalSplitterPanel(Object... components) {
        JPanel lJPanel = createHorizontalSplitterPanel();
        addComponentsToSplitterPanel(lJPanel, components);
        return lJPanel;
    }

    public static JPanel createVerticalSplitterPanel() {
        JPanel lJPanel = createPanel();
        lJPanel.setLayout(new SplitterLayout(JSplitPane.VERTICAL_SPLIT));
        return lJPanel;
    }
    public static JPanel createVerticalSplitterPanel(Object... components) {
        JPanel lJPanel = createVerticalSplitterPanel();
        addComponentsToSplitterPanel(lJPanel, components);
        return lJPanel;
    }

    /**
     * Separator ID like: separator.1 separator.2, separator.3, ...
     * Example: createVerticalSplitterPanel(".1", component1, ".2",  component2, ...)
     */
    private static JPanel addComponentsToSplitterPanel(JPanel panel, Object... components) {
        // Walks the array once, and a String or Integer is consumed by the component right after
        // it rather than on its own. Example: (".1", a, b) adds a under the name ".1" and b
        // without a constraint. A String or Integer not followed by a component is ignored, and
        // any other value, including null, throws IllegalArgumentException naming its index.
        for (int i=0; i<components.length; i++) {
            if (components[i] instanceof Component) {
                // A preceding String is passed through add(String, Component). A preceding Integer
                // goes to add(Component, Object) because the element is typed Object, so it
                // arrives as a layout constraint, not an insertion index.
                if (i>0 && components[i-1] instanceof String) panel.add((String)components[i-1], (Component)components[i]);
                else if (i>0 && components[i-1] instanceof Integer) panel.add((Component)components[i], components[i-1]);
                else panel.add((Component)components[i]);
            }
            else if (components[i] instanceof String || components[i] instanceof Integer) {
                // nothing to do
            }
            else throw new IllegalArgumentException("Don't know how to handle index " + i + " (" + components[i] + ")");
        }
        return panel;
    }

    
    // ===========================
    // BUTTON PANEL
    // ===========================
    
    public static JPanel createVerticalButtonPanel() {
        // Uses a plain JPanel rather than createPanel, so button panels keep Swing's default
        // opacity.
        JPanel lJPanel = new JPanel();
        lJPanel.setLayout(new ButtonBarLayout(ButtonBarLayout.Orientation.VERTICAL));
        return lJPanel;
    }
    public static JPanel createVerticalButtonPanel(Component... components) {
        JPanel lJPanel = createVerticalButtonPanel();
        for (int i=0; i<components.length; i++) {
            lJPanel.add(components[i]);
        }
        return lJPanel;
    }
    public static JPanel createHorizontalButtonPanel() {
        JPanel lJPanel = new JPanel();
        lJPanel.setLayout(new ButtonBarLayout(ButtonBarLayout.Orientation.HORIZONTAL));
        return lJPanel;
    }
    public static JPanel createHorizontalButtonPanel(Component... components) {
        JPanel lJPanel = createHorizontalButtonPanel();
        for (int i=0; i<components.length; i++) {
            lJPanel.add(components[i]);
        }
        return lJPanel;
    }
    
    
    // ===========================
    // GRID PANEL
    // ===========================
    
    public static JPanel createGridPanel(int cols) {
        JPanel lJPanel = new JPanel();
        // Zero rows lets GridLayout add rows as needed with the column count fixed: 5 components
        // in 2 columns give 3 rows. A cols value of 0 makes GridLayout throw
        // IllegalArgumentException, since rows and columns may not both be zero.
        lJPanel.setLayout(new GridLayout(0, cols));
        return lJPanel;
    }
    public static JPanel createGridPanel(int cols, Component... components) {
        JPanel lJPanel = createGridPanel(cols);
        for (int i=0; i<components.length; i++) {
            lJPanel.add(components[i]);
        }
        return lJPanel;
    }
    
    public static Container makeItTheBackground(Container container, JPanel panel) {
        // Frames and dialogs are unwrapped to their content pane, which is where Swing expects
        // their children to go.
        if (container instanceof JFrame) container = ((JFrame)container).getContentPane(); // a JFrame has a contentpane
        if (container instanceof JDialog) container = ((JDialog)container).getContentPane(); // a JDialog has a contentpane
        // Everything already in the container is discarded, so the panel becomes its only child.
        container.removeAll();
        container.setLayout(new BoxLayout(container, BoxLayout.LINE_AXIS));
        container.add(panel);
        return panel;
    }
    /**
     * Does the same replacement as the two-argument version. The panel's own layout is then
     * replaced by BorderLayout, and an inner panel wrapped in the given margins goes in its
     * center. Returns that inner panel, so callers add content to the result, not to the panel
     * passed in.
     */
    public static Container makeItTheBackground(Container container, JPanel panel, int top, int left, int bottom, int right) {
        if (container instanceof JFrame) container = ((JFrame)container).getContentPane(); // a JFrame has a contentpane
        if (container instanceof JDialog) container = ((JDialog)container).getContentPane(); // a JDialog has a contentpane
        container.removeAll();
        container.setLayout(new BoxLayout(container, BoxLayout.LINE_AXIS));
        container.add(panel);
        panel.setLayout(new BorderLayout());
        JPanel lJPanel = JPanelUtils.createBorderLayoutPanel();
        panel.add(JPanelUtils.addMarginAround(lJPanel, top, left, bottom, right), BorderLayout.CENTER);
        return lJPanel;
    }
    public static JPanel createGradientPanel() {
        return new JPanelWithBackground();
    }
    public static JPanel createGradientPanel(Color c1, Color c2, int direction) {
        // The gradient image is built from the two colors and the direction, which is expected to
        // be one of the DIRECTION_ constants below.
        return new JPanelWithBackground(ImageUtils.createGradientImage(c1, c2, direction), 1);
    }
   
    /**
     * Values for the direction argument of createGradientPanel, forwarded to
     * ImageUtils.createGradientImage.
     */
    public static final int DIRECTION_HORIZONTAL = 0;
    public static final int DIRECTION_VERTICAL = 1;
    public static final int DIRECTION_DIAGONAL_LTBR = 2;
    public static final int DIRECTION_DIAGONAL_RTBL = 3;
    
    // This panel is just for Aerith
    public static JPanel createGradientPanelAerith() {
        // Uses a fixed color pair with the vertical direction.
        return createGradientPanel(new Color(133, 144, 165), new Color(32, 39, 55), DIRECTION_VERTICAL); // aerith
    }
    
    // This panel is just for Aerith
    public static JPanel createGradientPanelAerith(Component c) {
        // Same fixed gradient with one child; its placement follows the layout
        // JPanelWithBackground uses.
        JPanel p = createGradientPanel(new Color(133, 144, 165), new Color(32, 39, 55), DIRECTION_VERTICAL); // aerith
        p.add(c);
        return p;
    }
    public static JPanel createPortletLookPanel(String title, JComponent component) {
        javax.swing.JTextField lJTextField = new javax.swing.JTextField();
        // Borrows a text field's look-and-feel colors: its background is passed with the
        // upper-cased title to the label, and its foreground becomes the border color. The text
        // field is only a color source and is never shown.
        return createPortletLookPanel(new JLabel(title.toUpperCase(), lJTextField.getBackground()), lJTextField.getForeground(), component);
    }
    public static JPanel createPortletLookPanel(javax.swing.JLabel title, Color borderColor, JComponent component) {
        // Replaces any border the component had. The outer line is darkened twice and the inner
        // line once; Color.darker scales each channel by 0.7, so a channel of 200 becomes 98
        // outside and 140 inside. The title border's height is the label's preferred height plus
        // 4, so a height of 16 gives 20.
        component.setBorder(SwingUtilities.createCompoundedBorder(
            new LineBorder(borderColor.darker().darker(), 1), // darker border line around the whole
            new WindowBorder(title, borderColor, title.getPreferredSize().height + 4, 2),
            new LineBorder(borderColor.darker(), 1)
        ));

        // The returned panel comes from ShadowBorder, not the component passed in.
        return ShadowBorder.createJPanelWithShadow(component);
    }
    
}
