package org.welrito.swing.table;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.junit.After;
import org.welrito.swing.SwingUtilities;

/**
 * Shared by the table tests: a model with column classes and tooltips, a frame, the event
 * thread, bounded waiting, mouse events, and closing dialogs by their button.
 */
public abstract class TableTestSupport {

	/** A caller's model: fixed column classes, all cells editable, a tooltip per cell. */
	static class Model extends DefaultTableModel implements TableModel {
		final Class<?>[] iClasses;
		Model(Class<?>[] classes, Object[][] rows) {
			// Column names are all null; only their count, taken from the classes, matters.
			super(rows, new Object[classes.length]);
			iClasses = classes;
		}
		@Override public Class<?> getColumnClass(int column) { return iClasses[column]; }
		@Override public String getTooltipAt(int row, int column) { return "tip " + row + "," + column; }
	}

	JFrame iJFrame;
	org.welrito.swing.JTextField<String> iOther;

	/** The table, made on the event thread, in a scroll pane in a shown frame, with another text field below it. */
	JTable show(Callable<JTable> creator) {
		JTable table = edt(() -> {
			JTable lJTable = creator.call();
			iJFrame = new JFrame();
			iOther = org.welrito.swing.JTextField.createStringJTextField(10);
			iJFrame.add(new JScrollPane(lJTable));
			iJFrame.add(iOther, java.awt.BorderLayout.SOUTH);
			iJFrame.setSize(600, 300);
			iJFrame.setVisible(true);
			return lJTable;
		});
		// Waits for focus too, so the focus tests start from a focused frame.
		waitFor(() -> table.isShowing() && iJFrame.isFocused());
		return table;
	}

	@After
	public void disposeWindows() {
		// Disposes dialogs and tooltip windows as well, so a later test does not find them
		// showing.
		edt(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
	}

	/**
	 * Runs the call on the event thread and waits. Runtime exceptions and Errors, assertion
	 * failures among them, reach the caller unwrapped; checked ones come back wrapped.
	 * invokeAndWait throws an Error if called from the event thread itself.
	 */
	static <T> T edt(Callable<T> callable) {
		AtomicReference<T> lResult = new AtomicReference<>();
		try {
			javax.swing.SwingUtilities.invokeAndWait(() -> {
				try { lResult.set(callable.call()); }
				catch (RuntimeException e) { throw e; }
				catch (Exception e) { throw new RuntimeException(e); }
			});
		}
		catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error) throw (Error)e.getCause();
			throw (e.getCause() instanceof RuntimeException) ? (RuntimeException)e.getCause() : new RuntimeException(e.getCause());
		}
		catch (InterruptedException e) { throw new RuntimeException(e); }
		return lResult.get();
	}

	/** Polls (on the event thread) until the condition holds; fails after 10 seconds. */
	static void waitFor(Callable<Boolean> condition) {
		// 200 polls with 50 ms sleeps: about 10 seconds, plus the time the condition takes.
		for (int i = 0; i < 200; i++) {
			if (edt(condition)) return;
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		fail("condition not met in time");
	}

	static void mouse(Component c, int id, int x, int y) {
		// Moves carry no button; every other event has button 1 down with a click count of 1, so
		// drags count as button-1 drags.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Mouse press and release at the point: a click as BasicTableUI takes it. */
	static void click(Component c, int x, int y) {
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
	}

	static List<Component> tree(Component c) {
		// Windows are searched from their root pane, so layered-pane contents are included.
		Component lRoot = (c instanceof javax.swing.RootPaneContainer) ? ((javax.swing.RootPaneContainer)c).getRootPane() : c;
		return (lRoot instanceof JComponent) ? SwingUtilities.flattenComponentTree((JComponent)lRoot) : List.of(lRoot);
	}

	/**
	 * From a timer: once a showing dialog holds a button with the text, first lets the action see
	 * the dialog, then clicks the button.
	 */
	static void clickLater(String buttonText, Predicate<Container> action) {
		// A Swing timer runs on the event thread, so it keeps firing while a modal dialog blocks
		// the code that opened it.
		javax.swing.Timer lTimer = new javax.swing.Timer(50, null);
		long lEnd = System.currentTimeMillis() + 10000;
		lTimer.addActionListener(e -> {
			// After 10 seconds the timer stops, but this last tick still searches.
			if (System.currentTimeMillis() > lEnd) lTimer.stop();
			for (Window w : Window.getWindows()) {
				if (!(w instanceof javax.swing.JDialog) || !w.isShowing()) continue;
				for (Component c : tree(w)) {
					// The action runs only once the button is found. When it returns false, the
					// dialog is left for the next tick.
					if ((c instanceof AbstractButton) && buttonText.equals(((AbstractButton)c).getText()) && action.test((Container)w)) {
						lTimer.stop();
						((AbstractButton)c).doClick();
						return;
					}
				}
			}
		});
		lTimer.start();
	}
}
