package org.welrito.swing.glasspane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;

/**
 * Wraps a component; while fogged a translucent fog lies over it and keeps mouse and keyboard
 * input from it.
 */
public class FoggedGlasspane extends JComponent {
	private static final long serialVersionUID = 1L;

	public FoggedGlasspane(JComponent component) {
		iWrappedComponent = component;
		// OverlayLayout stacks both children over the same area.
		setLayout(new OverlayLayout(this));
		// the fog is added first, so it lies on top and gets the input
		add(iFog);
		add(component);
		// The fog starts hidden, so the component is not fogged.
		iFog.setVisible(false);
		// Focusable, so the fog can take keyboard focus away from the wrapped component.
		iFog.setFocusable(true);
		iFog.addMouseListener(new MouseAdapter() {
			// Having a mouse listener makes the fog the target of mouse events, so they do not
			// reach the component beneath.
			@Override public void mousePressed(MouseEvent e) { e.consume(); }
		});
		iFog.addKeyListener(new KeyAdapter() {
			@Override public void keyPressed(KeyEvent e) { e.consume(); }
			@Override public void keyTyped(KeyEvent e) { e.consume(); }
		});
	}

	public JComponent getWrappedComponent() {
		return iWrappedComponent;
	}
	private final JComponent iWrappedComponent;

	// =================================
    // fog
    // =================================

	public void setFogged(boolean value) {
		iFog.setVisible(value);
		// keys too: a focus inside the wrapped component goes to the fog
		Component lFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// Focus moves only when it was inside the wrapped component; focus elsewhere in the window
		// stays.
		if (value && lFocusOwner != null && SwingUtilities.isDescendingFrom(lFocusOwner, iWrappedComponent)) iFog.requestFocusInWindow();
		repaint();
	}

	@Override
	public boolean isOptimizedDrawingEnabled() {
		// the children overlap
		return false;
	}

	private final JComponent iFog = new JComponent() {
		private static final long serialVersionUID = 1L;
		@Override protected void paintComponent(Graphics g) {
			// Grey at alpha 128 of 255, so the wrapped component shows through half dimmed.
			g.setColor(new Color(128, 128, 128, 128));
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	};
}
