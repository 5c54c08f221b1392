package org.welrito.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import nl.knowledgeplaza.util.GenericsUtil;

/**
 * Swing helpers beside javax.swing.SwingUtilities (which cannot be subclassed).
 */
public class SwingUtilities {

	// =================================
    // event thread
    // =================================

	public static void invokeLater(Runnable runnable) {
		javax.swing.SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Runs the runnable on the event thread after the given number of milliseconds.
	 */
	public static void invokeLater(int millis, final Runnable runnable) {
		// A Swing Timer fires on the event thread. Without setRepeats(false) it would run the
		// runnable every millis milliseconds.
		javax.swing.Timer lTimer = new javax.swing.Timer(millis, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runnable.run();
			}
		});
		lTimer.setRepeats(false);
		lTimer.start();
	}

	// =================================
    // windows
    // =================================

	public static JDialog createJDialog(Window owner, Dialog.ModalityType modalityType) {
		JDialog lJDialog = new JDialog(owner, modalityType);
		// Closing disposes the dialog and releases its native resources, rather than only hiding
		// it.
		lJDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		return lJDialog;
	}

	/**
	 * A dialog owned by the window holding the component.
	 */
	public static JDialog createJDialog(Component component, String title, Dialog.ModalityType modalityType) {
		// A null component gives a dialog without an owner.
		JDialog lJDialog = createJDialog(component == null ? null : javax.swing.SwingUtilities.windowForComponent(component), modalityType);
		lJDialog.setTitle(title);
		return lJDialog;
	}

	/**
	 * Shows the component in a new frame at its preferred size; closing the frame ends the program.
	 */
	public static JFrame createJFrame(Component component) {
		JFrame lJFrame = new JFrame();
		// EXIT_ON_CLOSE ends the whole JVM when this frame closes.
		lJFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		lJFrame.getContentPane().add(component);
		// pack comes before setVisible, so the frame opens at the preferred size.
		lJFrame.pack();
		lJFrame.setVisible(true);
		return lJFrame;
	}

	public static JFrame createJFrame(Component component, int width, int height) {
		JFrame lJFrame = createJFrame(component);
		// Set after packing, so the given size replaces the preferred size.
		lJFrame.setSize(width, height);
		return lJFrame;
	}

	/**
	 * The outermost container holding the component: its window, or the top of its tree.
	 */
	public static Container findToplevelContainer(Component component) {
		// A component that is not a Container starts from its parent; if that is null, the result
		// is null.
		Container lContainer = (component instanceof Container) ? (Container)component : component.getParent();
		// Stops at a Window, or at the topmost container when the tree is not in a window.
		while (lContainer != null && !(lContainer instanceof Window) && lContainer.getParent() != null) {
			lContainer = lContainer.getParent();
		}
		return lContainer;
	}

	// =================================
    // painting
    // =================================

	public static void paintImmediately(JComponent component) {
		// Paints synchronously, so call it on the event thread, for example to show a change
		// during a long task there.
		component.paintImmediately(0, 0, component.getWidth(), component.getHeight());
	}

	/**
	 * Lays out and repaints the component now.
	 */
	public static void forceRefresh(Component component) {
		// invalidate comes first so validate really lays out again; repaint then shows the new
		// layout.
		component.invalidate();
		component.validate();
		component.repaint();
	}

	// =================================
    // components
    // =================================

	public static void quickKeybind(JComponent component, KeyStroke keyStroke, Action action) {
		// The action key includes the keystroke, so binding the same keystroke again replaces the
		// earlier action.
		String lKey = "quickKeybind " + keyStroke;
		// With WHEN_FOCUSED, the binding works only while the component itself has focus.
		component.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, lKey);
		component.getActionMap().put(lKey, action);
	}

	/**
	 * True when the component is showing on screen inside a visible window.
	 */
	public static boolean isComponentVisibleToUser(Component component) {
		if (component == null || !component.isShowing()) return false;
		Window lWindow = javax.swing.SwingUtilities.windowForComponent(component);
		// A showing component without a window counts as visible.
		return lWindow == null || lWindow.isVisible();
	}

	/**
	 * The component and all its descendants, parents before their children.
	 */
	public static List<Component> flattenComponentTree(JComponent component) {
		List<Component> lComponents = GenericsUtil.newArrayList();
		flattenComponentTree(component, lComponents);
		return lComponents;
	}
	private static void flattenComponentTree(Component component, List<Component> components) {
		components.add(component);
		if (component instanceof Container) {
			for (Component lChild : ((Container)component).getComponents()) {
				flattenComponentTree(lChild, components);
			}
		}
	}
}
