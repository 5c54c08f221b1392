package org.welrito.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;

import static org.junit.Assert.fail;

/**
 * Drives real windows in tests: calls on the event thread, waits for dialogs and answers them.
 */
public class SwingTestUtil {

	/**
	 * Runs the call on the event thread; the first dialog that shows is handed to the answer, on
	 * the event thread. A failing answer disposes the dialog and fails the test.
	 */
	public static <T> T answer(Callable<T> call, Consumer<JDialog> answer) throws Exception {
		// Carries a failure of the answer thread back to the caller.
		AtomicReference<Throwable> lFailure = new AtomicReference<>();
		// The call blocks the event thread while its dialog shows. A second thread waits for the
		// dialog and answers it through the event queue, which the open dialog keeps pumping.
		Thread lThread = new Thread(() -> {
			JDialog lDialog = null;
			try {
				lDialog = waitFor(SwingTestUtil::findDialog);
				JDialog lFound = lDialog;
				onEdt(() -> { answer.accept(lFound); return null; });
			} catch (Throwable t) {
				lFailure.set(t);
				// Disposed, so the blocked call returns and join ends.
				if (lDialog != null) javax.swing.SwingUtilities.invokeLater(lDialog::dispose);
			}
		});
		lThread.start();
		T lResult = onEdt(call);
		// Joined before the failure is read, so a failure of the answer is never missed.
		lThread.join();
		if (lFailure.get() instanceof Exception) throw (Exception)lFailure.get();
		if (lFailure.get() != null) throw (Error)lFailure.get();
		return lResult;
	}

	public static JDialog findDialog() {
		for (Window lWindow : Window.getWindows()) {
			if (lWindow instanceof JDialog && lWindow.isShowing()) return (JDialog)lWindow;
		}
		return null;
	}

	/**
	 * Polls the supplier on the event thread until it gives something other than null or false.
	 */
	public static <T> T waitFor(Callable<T> supplier) throws Exception {
		// Gives up after 10 seconds, polling every 50 ms.
		long lEnd = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < lEnd) {
			T lValue = onEdt(supplier);
			// A Boolean false means "not yet", just like null.
			if (lValue != null && !Boolean.FALSE.equals(lValue)) return lValue;
			Thread.sleep(50);
		}
		// fail throws, so the return below is never reached.
		fail("waited in vain");
		return null;
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		// Run directly when already on the event thread, since invokeAndWait cannot be called from
		// it.
		if (javax.swing.SwingUtilities.isEventDispatchThread()) return call.call();
		AtomicReference<T> lResult = new AtomicReference<>();
		try {
			javax.swing.SwingUtilities.invokeAndWait(() -> {
				// Checked exceptions are wrapped to get them out of the Runnable.
				try { lResult.set(call.call()); } catch (Exception e) { throw new RuntimeException(e); }
			});
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Removes the wrapper to rethrow the call's own exception. A RuntimeException without
			// a cause is rethrown as it is.
			Throwable lCause = e.getCause() instanceof RuntimeException && e.getCause().getCause() != null ? e.getCause().getCause() : e.getCause();
			if (lCause instanceof Exception) throw (Exception)lCause;
			throw (Error)lCause;
		}
		return lResult.get();
	}

	/**
	 * The first component of that class in the tree, with the given name, or text when it is a button.
	 */
	public static <C extends Component> C find(Container container, Class<C> clazz, String nameOrText) {
		// A dialog is searched from its root pane, as a JDialog is not a JComponent.
		for (Component lComponent : SwingUtilities.flattenComponentTree((JComponent)(container instanceof JDialog ? ((JDialog)container).getRootPane() : container))) {
			// A null nameOrText matches the first component of the class; otherwise its name must
			// match, or its text when it is a button.
			if (clazz.isInstance(lComponent) && (nameOrText == null || nameOrText.equals(lComponent.getName()) || (lComponent instanceof AbstractButton && nameOrText.equals(((AbstractButton)lComponent).getText())))) return clazz.cast(lComponent);
		}
		return null;
	}

	public static void close(Window window) {
		// Sends WINDOW_CLOSING the way a user's close click does; whether the window then closes
		// is up to its own handling.
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
	}
}
