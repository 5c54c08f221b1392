package org.welrito.swing;

import foxtrot.AsyncTask;

/**
 * Helpers for foxtrot tasks.
 */
public class FoxtrotUtils {

	/**
	 * Runs the task later on the event thread, then tells it its success or failure.
	 */
	public static void invokeLater(final AsyncTask task) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Object lResult = null;
				try {
					// success is called after the try, so an exception thrown by success itself is
					// not passed to failure.
					lResult = task.run();
				}
				catch (Throwable t) {
					task.failure(t);
					return;
				}
				task.success(lResult);
			}
		});
	}
}
