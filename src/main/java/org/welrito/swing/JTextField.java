package org.welrito.swing;

/**
 * JTextField; the type parameter tells what kind of value the field holds.
 */
public class JTextField<T> extends javax.swing.JTextField {
	private static final long serialVersionUID = 1L;

	public JTextField(int columns) {
		super(columns);
		setComponentPopupMenu(StandardComponentPopupMenu.get());
	}

	/**
	 * T is not used by the field itself; getText still gives plain text.
	 */
	public static JTextField<String> createStringJTextField(int columns) {
		return new JTextField<String>(columns);
	}
}
