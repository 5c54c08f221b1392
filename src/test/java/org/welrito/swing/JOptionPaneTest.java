/*
 * Checks the option pane helpers by answering each real dialog from a second thread: the button
 * texts shown, the value returned per button, key or window close, the default button of the
 * confirm dialogs, and the title and message of the message dialogs. For parents that are no
 * window, showYNCDialog is expected to still open a dialog, while showYNDialog and showOkDialog
 * open none and return a fixed answer.
 */
package org.welrito.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.welrito.swing.SwingTestUtil.answer;
import static org.welrito.swing.SwingTestUtil.close;
import static org.welrito.swing.SwingTestUtil.find;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.Test;

public class JOptionPaneTest {

	/**
	 * Texts of all buttons under the dialog's root pane, in component tree order.
	 */
	private static List<String> buttons(JDialog dialog) {
		List<String> lTexts = new ArrayList<>();
		for (java.awt.Component lComponent : SwingUtilities.flattenComponentTree(dialog.getRootPane())) {
			if (lComponent instanceof JButton) lTexts.add(((JButton)lComponent).getText());
		}
		return lTexts;
	}

	/**
	 * Delivers a key press to the key bindings, starting at the dialog's first button, so bindings
	 * for keys such as N, C and O can act without real keyboard focus.
	 */
	private static void press(JDialog dialog, int keyCode) {
		JButton lButton = find(dialog, JButton.class, null);
		javax.swing.SwingUtilities.processKeyBindings(new KeyEvent(lButton, KeyEvent.KEY_PRESSED, 0, 0, keyCode, (char)keyCode));
	}

	@Test
	public void yesNoCancelDialogsGiveTheButtonOrKeyPressed() throws Exception {
		JFrame lFrame = new JFrame();
		try {
			// The N key is expected to pick No, so NO_OPTION comes back; the buttons read Yes, No,
			// Cancel in that order.
			assertEquals(javax.swing.JOptionPane.NO_OPTION, (int)answer(() -> JOptionPane.showYNCDialog(lFrame, "m", "t"), d -> {
				assertEquals(List.of("Yes", "No", "Cancel"), buttons(d));
				press(d, KeyEvent.VK_N);
			}));
			assertEquals(javax.swing.JOptionPane.CANCEL_OPTION, (int)answer(() -> JOptionPane.showYNCDialog(lFrame, "m", "t"), d -> press(d, KeyEvent.VK_C)));
			// a container that is no frame or dialog still gets a dialog; closing it is cancel
			assertEquals(javax.swing.JOptionPane.CANCEL_OPTION, (int)answer(() -> JOptionPane.showYNCDialog(new JPanel(), "m", "t"), d -> close(d)));
			// A JDialog as parent gets a dialog too, with only Yes and No.
			assertEquals(javax.swing.JOptionPane.YES_OPTION, (int)answer(() -> JOptionPane.showYNDialog(new JDialog(lFrame), "m", "t"), d -> {
				assertEquals(List.of("Yes", "No"), buttons(d));
				find(d, JButton.class, "Yes").doClick();
			}));
			assertEquals(javax.swing.JOptionPane.YES_OPTION, (int)answer(() -> JOptionPane.showOkDialog(lFrame, "m", "t"), d -> {
				assertEquals(List.of("OK"), buttons(d));
				press(d, KeyEvent.VK_O);
			}));
			// other containers show nothing
			assertEquals(javax.swing.JOptionPane.NO_OPTION, JOptionPane.showYNDialog(new JPanel(), "m", "t"));
			assertEquals(javax.swing.JOptionPane.YES_OPTION, JOptionPane.showOkDialog(new JPanel(), "m", "t"));
		} finally {
			lFrame.dispose();
		}
	}

	@Test
	public void confirmDialogsHaveTheirDefaultButton() throws Exception {
		// Here 1 goes with No as default button and 2 with Cancel, the button at that position;
		// clicking the default No returns 1.
		assertEquals(1, (int)answer(() -> JOptionPane.showConfirmDialogYN((java.awt.Component)null, 1, "m"), d -> {
			assertEquals(List.of("Yes", "No"), buttons(d));
			assertEquals("No", d.getRootPane().getDefaultButton().getText());
			d.getRootPane().getDefaultButton().doClick();
		}));
		// Closing the window gives CLOSED_OPTION, not the value of the default button.
		assertEquals(javax.swing.JOptionPane.CLOSED_OPTION, (int)answer(() -> JOptionPane.showConfirmDialogYNC("m", 2), d -> {
			assertEquals("Cancel", d.getRootPane().getDefaultButton().getText());
			close(d);
		}));
		// Without a number, clicking Cancel returns CANCEL_OPTION.
		assertEquals(javax.swing.JOptionPane.CANCEL_OPTION, (int)answer(() -> JOptionPane.showConfirmDialogYNC("m"), d -> find(d, JButton.class, "Cancel").doClick()));
	}

	@Test
	public void messageDialogsShowTitleAndMessage() throws Exception {
		// Each answer records title:message, then dismisses the dialog with OK.
		List<String> lShown = new ArrayList<>();
		java.util.function.Consumer<JDialog> lRead = d -> {
			lShown.add(d.getTitle() + ":" + find(d, javax.swing.JOptionPane.class, null).getMessage());
			find(d, JButton.class, "OK").doClick();
		};
		answer(() -> { JOptionPane.showInfoMessageDialog("i"); return null; }, lRead);
		answer(() -> { JOptionPane.showWarningMessageDialog(null, "w"); return null; }, lRead);
		answer(() -> { JOptionPane.showErrorMessageDialog(null, "e", "Oops"); return null; }, lRead);
		// For an exception the message is its cause's message, inner; a cause without a message
		// shows its class name instead, both under the ERROR title.
		answer(() -> { JOptionPane.showErrorMessageDialog(new RuntimeException("outer", new IllegalStateException("inner"))); return null; }, lRead);
		answer(() -> { JOptionPane.showErrorMessageDialog(null, new RuntimeException(new IllegalStateException())); return null; }, lRead);
		assertEquals(List.of("INFO:i", "WARNING:w", "Oops:e", "ERROR:inner", "ERROR:java.lang.IllegalStateException"), lShown);
		// After the five dialogs are dismissed, none is left showing.
		assertNull(SwingTestUtil.findDialog());
	}
}
