/*
 * Checks four components in real windows through SwingTestUtil: the split pane storing its divider
 * and auto-save flag in user preferences, the list dropping its selection when its own model's
 * contents change, the placeholders panel building one field per distinct placeholder and
 * resolving the text, and the toolbar layout following the toolbar's orientation. Calls that touch
 * components run on the event thread through onEdt, and waits poll until the expected window state
 * appears.
 */
package org.welrito.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.welrito.swing.SwingTestUtil.answer;
import static org.welrito.swing.SwingTestUtil.close;
import static org.welrito.swing.SwingTestUtil.find;
import static org.welrito.swing.SwingTestUtil.onEdt;
import static org.welrito.swing.SwingTestUtil.waitFor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JToolBar;

import org.junit.Test;
import org.welrito.swing.jpa.JpaToolBarLayout;

/**
 * The split pane, list, placeholders panel and toolbar layout.
 */
public class ComponentsTest {

	/**
	 * Puts the component in a visible 400 by 300 frame built on the event thread; the caller must
	 * dispose the frame.
	 */
	private static JFrame show(Component component) throws Exception {
		return onEdt(() -> {
			JFrame lFrame = new JFrame();
			lFrame.add(component);
			lFrame.setSize(400, 300);
			lFrame.setVisible(true);
			return lFrame;
		});
	}

	@Test
	public void splitPaneSavesAndRestoresDividerAndAutoSave() throws Exception {
		// A name unique per run keeps keys left by earlier runs out of the restore check; the
		// finally block removes both keys again.
		String lName = "test" + System.nanoTime();
		Preferences lPreferences = Preferences.userNodeForPackage(JSplitPane.class);
		JSplitPane lFirst = onEdt(() -> new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JPanel(), new JPanel()).withNameForPreferences(lName));
		JFrame lFrame = show(lFirst);
		try {
			// The divider is moved only once the pane shows, and the location is then expected
			// under the name plus .SP at once.
			waitFor(() -> lFirst.isShowing());
			onEdt(() -> { lFirst.setDividerLocation(123); return null; });
			assertEquals("123", lPreferences.get(lName + ".SP", null));
			// with auto-save off a move is not saved, and the flag itself is
			onEdt(() -> { lFirst.setAutoSavePreferences(false); lFirst.setDividerLocation(50); return null; });
			assertEquals("123", lPreferences.get(lName + ".SP", null));
			assertEquals("false", lPreferences.get(lName + ".ASP", null));

			// A second pane with the same name starts with auto-save on and, once shown, takes the
			// stored location 123 and flag false; polling covers a restore that happens after
			// showing.
			JSplitPane lSecond = onEdt(() -> new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JPanel(), new JPanel()).withNameForPreferences(lName));
			assertTrue(lSecond.getAutoSavePreferences());
			JFrame lSecondFrame = show(lSecond);
			waitFor(() -> lSecond.getDividerLocation() == 123 && !lSecond.getAutoSavePreferences());
			lSecondFrame.dispose();
		} finally {
			lFrame.dispose();
			lPreferences.remove(lName + ".SP");
			lPreferences.remove(lName + ".ASP");
		}
	}

	@Test
	public void listClearsSelectionOnContentsChangeOfItsModelOnly() throws Exception {
		// Everything runs on the event thread, so the model's events reach the list before each
		// assert.
		onEdt(() -> {
			DefaultListModel<String> lModel = new DefaultListModel<>();
			lModel.addElement("a");
			lModel.addElement("b");
			JList lJList = new JList(lModel);
			lJList.setSelectedIndex(1);
			// Adding an element keeps index 1 selected; only the set at index 0, a contents
			// change, clears it to -1.
			lModel.addElement("c");
			assertEquals(1, lJList.getSelectedIndex());
			lModel.set(0, "x");
			assertEquals(-1, lJList.getSelectedIndex());
			// a replaced model no longer clears it
			lJList.setModel(new DefaultListModel<String>() {{ addElement("n"); }});
			lJList.setSelectedIndex(0);
			lModel.set(0, "y");
			assertEquals(0, lJList.getSelectedIndex());
			return null;
		});
	}

	@Test
	public void placeholdersPanelHasAFieldPerPlaceholderAndResolves() throws Exception {
		// The text holds name twice and pw once with a type option; the test expects 2
		// placeholders, the mapped label for name and the bare placeholder name pw as the other
		// label.
		JPlaceholdersPanel lPanel = onEdt(() -> new JPlaceholdersPanel()
			.withText("Hi %name%, pw %pw#type=password% again %name%")
			.withLabels(Map.of("name", "Your name"))
			.withDefaults(Map.of("name", "Bob"))
			.construct());
		assertEquals(2, lPanel.countPlaceholders());
		List<String> lLabels = new ArrayList<>();
		for (Component lComponent : SwingUtilities.flattenComponentTree(lPanel)) {
			if (lComponent instanceof javax.swing.JLabel) lLabels.add(((javax.swing.JLabel)lComponent).getText());
		}
		assertEquals(List.of("Your name", "pw"), lLabels);
		// The pw field is the panel's password field; name keeps its default Bob, which fills both
		// of its places.
		find(lPanel, JPasswordField.class, null).setText("s3");
		assertEquals("Hi Bob, pw s3 again Bob", lPanel.resolve());
		// postProcess acts on the filled-in values only: Bob becomes BOB and s3 becomes S3, while
		// the literal Hi, pw and again stay as they are.
		assertEquals("Hi BOB, pw S3 again BOB", lPanel.resolve(new JPlaceholdersPanel.Handler() {
			@Override public String postProcess(String s) { return s.toUpperCase(); }
		}));
	}

	@Test
	public void placeholdersDialogGivesTextOnOkAndNullOnClose() throws Exception {
		// answer runs the static resolve on the event thread while a helper thread types into the
		// dialog's first text field and clicks Ok.
		assertEquals("a 1 b", answer(() -> JPlaceholdersPanel.resolve("a %x% b"), d -> {
			find(d, javax.swing.JTextField.class, null).setText("1");
			find(d, JButton.class, "Ok").doClick();
		}));
		// Closing the window instead of clicking Ok makes resolve return null; text without
		// placeholders comes back unchanged with no dialog to answer, so it is called directly.
		assertNull(answer(() -> JPlaceholdersPanel.resolve("a %x% b"), d -> close(d)));
		assertEquals("no placeholders", JPlaceholdersPanel.resolve("no placeholders"));
	}

	@Test
	public void toolBarLayoutFollowsTheOrientation() throws Exception {
		// Each toolbar is sized to its preferred size and laid out by hand with doLayout, so
		// positions can be checked without a shown window.
		onEdt(() -> {
			JToolBar lJToolBar = new JToolBar();
			JpaToolBarLayout lLayout = new JpaToolBarLayout(JToolBar.HORIZONTAL);
			lJToolBar.setLayout(lLayout);
			// Registered as a property listener so the setOrientation call below reaches the
			// layout.
			lJToolBar.addPropertyChangeListener(lLayout);
			JButton lA = new JButton("a"), lB = new JButton("b");
			lJToolBar.add(lA);
			lJToolBar.add(lB);
			lJToolBar.setSize(lJToolBar.getPreferredSize());
			lJToolBar.doLayout();
			assertTrue(lB.getX() > lA.getX());
			assertEquals(lA.getY(), lB.getY());
			lJToolBar.setOrientation(JToolBar.VERTICAL);
			lJToolBar.setSize(lJToolBar.getPreferredSize());
			lJToolBar.doLayout();
			assertTrue(lB.getY() > lA.getY());
			// Vertical now: b sits below a and not to the right of it.
			assertFalse(lB.getX() > lA.getX());

			// the busy component, added like any other, keeps its own width while the rest grows
			JToolBar lBusyJToolBar = new JToolBar();
			JButton lC = new JButton("c"), lBusy = new JButton("busy");
			lBusyJToolBar.setLayout(new JpaToolBarLayout(JToolBar.HORIZONTAL, lBusy));
			lBusyJToolBar.add(lC);
			lBusyJToolBar.add(lBusy);
			// The fixed width of 400 gives the extra room that the assertions below expect c to
			// take while busy stays at its preferred width.
			lBusyJToolBar.setSize(400, lBusyJToolBar.getPreferredSize().height);
			lBusyJToolBar.doLayout();
			assertEquals(lBusy.getPreferredSize().width, lBusy.getWidth());
			assertTrue(lC.getWidth() > lC.getPreferredSize().width);
			return null;
		});
	}
}
