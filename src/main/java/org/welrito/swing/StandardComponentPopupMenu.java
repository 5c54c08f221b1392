package org.welrito.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * The one cut / copy / paste popup menu shared by the text components (JTextField,
 * JFormattedTextField); it works on the text component it is shown on.
 */
public class StandardComponentPopupMenu extends JPopupMenu {
	private static final long serialVersionUID = 1L;

	/**
	 * The shared instance, made on first use.
	 */
	public static StandardComponentPopupMenu get() {
		// Created lazily without locking, so call it only on the event thread, as with all Swing
		// work.
		if (cStandardComponentPopupMenu == null) cStandardComponentPopupMenu = new StandardComponentPopupMenu();
		return cStandardComponentPopupMenu;
	}
	private static StandardComponentPopupMenu cStandardComponentPopupMenu = null;

	private StandardComponentPopupMenu() {
		add(createJMenuItem("Cut", 0));
		add(createJMenuItem("Copy", 1));
		add(createJMenuItem("Paste", 2));
	}

	private JMenuItem createJMenuItem(String text, final int operation) {
		JMenuItem lJMenuItem = new JMenuItem(text);
		lJMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getInvoker is the component the popup was last shown on, which lets one shared
				// menu serve every text field.
				if (!(getInvoker() instanceof JTextComponent)) return;
				JTextComponent lJTextComponent = (JTextComponent)getInvoker();
				// Operations 0, 1 and 2 are cut, copy and paste, as the constructor passes them.
				if (operation == 0) lJTextComponent.cut();
				if (operation == 1) lJTextComponent.copy();
				if (operation == 2) lJTextComponent.paste();
			}
		});
		return lJMenuItem;
	}

	/**
	 * True while the popup is showing (e.g. a table keeps its edit open meanwhile).
	 */
	public boolean isPopupVisible() {
		return isVisible();
	}
}
