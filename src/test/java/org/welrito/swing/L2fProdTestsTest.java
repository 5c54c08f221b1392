/*
 * Runs the demo launcher and each demo of L2fProdTests in real windows, finding the window each
 * one opens by comparing against the windows present before. One test moves and closes the tracked
 * window and expects a reopened one at the same bounds. The other opens each demo frame, checks a
 * banner's icon where there is one, then answers the base dialog and the message that reports its
 * answer.
 */
package org.welrito.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.welrito.swing.SwingTestUtil.close;
import static org.welrito.swing.SwingTestUtil.find;
import static org.welrito.swing.SwingTestUtil.onEdt;
import static org.welrito.swing.SwingTestUtil.waitFor;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.Test;

import com.l2fprod.common.swing.BannerPanel;

public class L2fProdTestsTest {

	/**
	 * Returns the first showing JFrame not in before, with the given title unless title is null;
	 * otherwise null, so waitFor keeps polling.
	 */
	private static JFrame newFrame(List<Window> before, String title) {
		for (Window lWindow : Window.getWindows()) {
			if (lWindow instanceof JFrame && lWindow.isShowing() && !before.contains(lWindow) && (title == null || title.equals(((JFrame)lWindow).getTitle()))) return (JFrame)lWindow;
		}
		return null;
	}

	@Test
	public void mainOpensTrackWindowWhoseWindowReopensAtItsBounds() throws Exception {
		// Window.getWindows also lists disposed windows, so this snapshot plus the isShowing check
		// in newFrame single out new frames.
		List<Window> lBefore = Arrays.asList(Window.getWindows());
		onEdt(() -> { L2fProdTests.main(new String[0]); return null; });
		JFrame lLauncher = waitFor(() -> newFrame(lBefore, null));
		try {
			JButton lButton = find(lLauncher.getContentPane(), JButton.class, "create window");
			onEdt(() -> { lButton.doClick(); return null; });
			JFrame lTracked = waitFor(() -> newFrame(lBefore, "track me"));
			onEdt(() -> { lTracked.setBounds(40, 50, 321, 234); return null; });
			// Waiting until the bounds read back lets them settle before the window is closed.
			waitFor(() -> lTracked.getBounds().equals(new Rectangle(40, 50, 321, 234)));
			onEdt(() -> { close(lTracked); return null; });
			// The close is expected to dispose the frame; the next click then has to make a fresh
			// frame with the same title.
			waitFor(() -> !lTracked.isDisplayable());
			onEdt(() -> { lButton.doClick(); return null; });
			JFrame lReopened = waitFor(() -> newFrame(lBefore, "track me"));
			// The reopened frame must come back at exactly 40, 50 with size 321 by 234.
			assertEquals(new Rectangle(40, 50, 321, 234), waitFor(() -> lReopened.getBounds().equals(new Rectangle(40, 50, 321, 234)) ? lReopened.getBounds() : null));
			lReopened.dispose();
		} finally {
			lLauncher.dispose();
		}
	}

	@Test
	public void eachDemoOpensItsWindow() throws Exception {
		// Each demo runs on the event thread and must open a new frame, which is disposed before
		// the next demo.
		for (Runnable lDemo : new Runnable[] { L2fProdTests::OutlookBar, L2fProdTests::ButtonBorder, L2fProdTests::BannerPanel,
				L2fProdTests::ButtonAreaLayout, L2fProdTests::StatusBar, L2fProdTests::PercentLayout }) {
			List<Window> lBefore = Arrays.asList(Window.getWindows());
			onEdt(() -> { lDemo.run(); return null; });
			JFrame lFrame = waitFor(() -> newFrame(lBefore, null));
			BannerPanel lBannerPanel = find(lFrame.getContentPane(), BannerPanel.class, null);
			// Only demos that contain a BannerPanel check its icon; find returns null for the
			// rest.
			if (lBannerPanel != null) assertNotNull(lBannerPanel.getIcon());
			lFrame.dispose();
		}
		// the dialog asks, then tells what was answered
		javax.swing.SwingUtilities.invokeLater(L2fProdTests::BaseDialog);
		// The demo is started with invokeLater, so the test thread stays free to find and answer
		// the dialog while the demo waits on it.
		JDialog lDialog = waitFor(() -> SwingTestUtil.findDialog());
		assertEquals("This is a short summary.", ((com.l2fprod.common.swing.BaseDialog)lDialog).getBanner().getTitle());
		onEdt(() -> { find(lDialog, JButton.class, "OK").doClick(); return null; });
		// The answer is the next showing dialog other than the first.
		JDialog lAnswer = waitFor(() -> SwingTestUtil.findDialog() != lDialog ? SwingTestUtil.findDialog() : null);
		assertEquals("ok pressed: true", find(lAnswer, javax.swing.JOptionPane.class, null).getMessage());
		onEdt(() -> { find(lAnswer, JButton.class, "OK").doClick(); return null; });
	}
}
