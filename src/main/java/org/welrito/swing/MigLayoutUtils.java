/*
 * Factories for MigLayout layouts and component constraints, plus access to a component's
 * constraints after it has been added. getCC and setCC read and write constraints through the
 * parent's MigLayout, and wrap uses both to end the row after the last added component.
 */
package org.welrito.swing;

import java.awt.Component;
import java.awt.Container;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.ConstraintParser;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Ready made MigLayouts and component constraints.
 */
public class MigLayoutUtils {

	// =================================
    // layouts
    // =================================

	public static MigLayout newMigLayoutFill() {
		return new MigLayout(new LC().fill());
	}

	public static MigLayout newMigLayoutFillHor() {
		return new MigLayout(new LC().fillX());
	}

	public static MigLayout newMigLayoutFillNoGaps() {
		// No insets and no gaps, so the children touch each other and the container's edges.
		return new MigLayout(new LC().fill().insets("0").gridGap("0", "0"));
	}

	// =================================
    // constraints
    // =================================

	public static CC newCC() {
		return new CC();
	}

	public static CC newCCField() {
		return new CC();
	}

	public static CC newCCLabel() {
		return new CC();
	}

	/**
	 * The constraints of the component in its parent's MigLayout.
	 */
	public static CC getCC(Component component) {
		// The component must have a parent laid out by a MigLayout, or this line fails.
		Object lConstraints = ((MigLayout)component.getParent().getLayout()).getComponentConstraints(component);
		if (lConstraints instanceof CC) return (CC)lConstraints;
		if (lConstraints instanceof String) return ConstraintParser.parseComponentConstraint(ConstraintParser.prepare((String)lConstraints));
		return new CC();
	}

	public static void setCC(Component component, CC cc) {
		((MigLayout)component.getParent().getLayout()).setComponentConstraints(component, cc);
	}

	/**
	 * Wraps after the component added last.
	 */
	public static void wrap(Container container) {
		// The container must hold at least one component.
		Component lComponent = container.getComponent(container.getComponentCount() - 1);
		// Writing back is needed because a CC parsed from a String constraint is a new object that
		// the layout does not hold.
		setCC(lComponent, getCC(lComponent).wrap());
	}
}
