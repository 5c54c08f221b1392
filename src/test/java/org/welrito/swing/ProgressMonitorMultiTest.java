/*
 * Drives a multi-bar progress monitor and its per-bar listeners. The dialog should be hidden right
 * after construction and pop up after the delay with one bar per listener and the message label.
 * Progress on listener 1 moves only bar 1, Cancel flags the monitor and the listeners and swaps
 * the button for a Cancel... label, and done closes the dialog, after which changing the bar count
 * throws.
 */
package org.welrito.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.welrito.swing.SwingTestUtil.find;
import static org.welrito.swing.SwingTestUtil.findDialog;
import static org.welrito.swing.SwingTestUtil.onEdt;
import static org.welrito.swing.SwingTestUtil.waitFor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

import nl.knowledgeplaza.util.ProgressListener;

import org.junit.Test;

public class ProgressMonitorMultiTest {

	/**
	 * All progress bars in tree order; index i is taken as the bar of listener i.
	 */
	private static List<JProgressBar> bars(JDialog dialog) {
		List<JProgressBar> lBars = new ArrayList<>();
		for (Component lComponent : SwingUtilities.flattenComponentTree(dialog.getRootPane())) {
			if (lComponent instanceof JProgressBar) lBars.add((JProgressBar)lComponent);
		}
		return lBars;
	}

	/**
	 * The first label with exactly this text, or null.
	 */
	private static javax.swing.JLabel label(JDialog dialog, String text) {
		for (Component lComponent : SwingUtilities.flattenComponentTree(dialog.getRootPane())) {
			if (lComponent instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel)lComponent).getText())) return (javax.swing.JLabel)lComponent;
		}
		return null;
	}

	@Test
	public void popsUpLaterAndFollowsItsListenersUntilDone() throws Exception {
		ProgressMonitorMulti lMonitor = onEdt(() -> {
			// Built with a 300 ms popup delay, so right after construction no dialog shows yet.
			ProgressMonitorMulti lNew = new ProgressMonitorMulti(null, "working", 2).withMillisToPopup(300);
			assertNull(findDialog());
			return lNew;
		});
		JDialog lDialog = waitFor(SwingTestUtil::findDialog);
		assertEquals(2, onEdt(() -> bars(lDialog)).size());
		assertTrue(onEdt(() -> label(lDialog, "working")).isVisible());

		// Listener calls come from the test thread, not the event thread; bar 1 is polled until it
		// shows 5 of 10 with the string half.
		ProgressListener lListener = lMonitor.getProgressListener(1);
		lListener.init(0, 10);
		lListener.begin();
		lListener.progress(5, "half");
		waitFor(() -> bars(lDialog).get(1).getValue() == 5 && bars(lDialog).get(1).getMaximum() == 10 && "half".equals(bars(lDialog).get(1).getString()));
		assertEquals(0, onEdt(() -> bars(lDialog).get(0).getValue()).intValue());

		// cancel() reports the canceled state: false before the button is clicked, true after.
		assertFalse(lListener.cancel());
		onEdt(() -> { find(lDialog, JButton.class, "Cancel").doClick(); return null; });
		assertTrue(lMonitor.isCanceled());
		assertTrue(lListener.cancel());
		assertTrue(onEdt(() -> label(lDialog, "Cancel...").isVisible() && !find(lDialog, JButton.class, "Cancel").isVisible()));

		// done on the only listener that began closes the dialog.
		lListener.done();
		waitFor(() -> !lDialog.isDisplayable());
		try {
			// Once closed, the number of bars can no longer change and the setter throws
			// IllegalStateException.
			lMonitor.setNumberOfProgessBars(1);
			fail();
		} catch (IllegalStateException e) { }
	}

	@Test
	public void showImmediatelyShowsAtOnce() throws Exception {
		// showImmediately skips the delay: the dialog shows as soon as the call returns, and close
		// disposes it at once.
		ProgressMonitorMulti lMonitor = onEdt(() -> new ProgressMonitorMulti(null, "now", 1).showImmediately());
		JDialog lDialog = onEdt(() -> findDialog());
		assertTrue(lDialog != null && lDialog.isShowing());
		onEdt(() -> { lMonitor.close(); return null; });
		assertFalse(lDialog.isDisplayable());
	}
}
