/*
 * Hand-run demos of l2fprod Swing components: each static method builds one component or layout,
 * and most show it through the same-package SwingUtilities.createJFrame helper, not
 * javax.swing.SwingUtilities. The methods share no state and can run in any order. main calls only
 * Track, so trying another demo means changing that call. Image-loading demos catch every
 * Throwable and print it with ExceptionUtil.describe.
 */
package org.welrito.swing;

import com.l2fprod.common.swing.BannerPanel;
import com.l2fprod.common.swing.BaseDialog;
import com.l2fprod.common.swing.ButtonAreaLayout;
import com.l2fprod.common.swing.JOutlookBar;
import com.l2fprod.common.swing.PercentLayout;
import com.l2fprod.common.swing.PercentLayoutAnimator;
import com.l2fprod.common.swing.UserPreferences;
import com.l2fprod.common.swing.plaf.basic.BasicOutlookButtonUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import nl.knowledgeplaza.util.ExceptionUtil;

public class L2fProdTests {

	public static void main(String[] args) {
		// Only the tracking demo runs; the other methods are reached from nowhere else in this
		// class.
		Track();
	}

	static public void OutlookBar() {
		JOutlookBar outlookBar = new JOutlookBar();
		outlookBar.addTab("1st", new javax.swing.JLabel("area1"));
		outlookBar.addTab("2nd", new javax.swing.JLabel("area2"));

		// The window that createJFrame returns is positioned afterwards, so the helper's own
		// placement is overridden.
		SwingUtilities.createJFrame(outlookBar, 300, 300).setLocation(100, 100);
	}

	static public void ButtonBorder() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        
        javax.swing.JLabel label = new javax.swing.JLabel("This is a label");
        // Four "x" labels surround the bordered label so its border is drawn against neighbours on
        // every side.
        label.setBorder(new BasicOutlookButtonUI.OutlookButtonBorder(Color.BLUE, Color.RED));
        panel.add(label, BorderLayout.CENTER);
        panel.add(new javax.swing.JLabel("x"), BorderLayout.EAST);
        panel.add(new javax.swing.JLabel("x"), BorderLayout.WEST);
        panel.add(new javax.swing.JLabel("x"), BorderLayout.NORTH);
        panel.add(new javax.swing.JLabel("x"), BorderLayout.SOUTH);

        SwingUtilities.createJFrame(panel, 300, 300).setLocation(100, 100);
	}
	
	static public void BaseDialog() {
   	try {
	        // A null owner and modal true make ask() run only after the banner is filled in and
	        // pack() has sized the dialog; the message shows whatever ask() returns.
	        BaseDialog dialog = new BaseDialog((JFrame)null, "Are you sure?", true);
	        dialog.setDialogMode(BaseDialog.OK_CANCEL_DIALOG);
	        dialog.getBanner().setTitle("This is a short summary.");
	        dialog.getBanner().setSubtitle("This is the long explanation of what is going to happen. " +
	        		"This is the long explanation of what is going to happen.");
	        // If the resource is missing, getResource yields null and ImageIO.read throws
	        // IllegalArgumentException, which the catch below prints instead of propagating.
	        dialog.getBanner().setIcon(new ImageIcon(ImageUtils.resize(ImageIO.read(L2fProdTests.class.getResource("icon_statusbar_error.png")), 50, 50)));
	        dialog.pack();
	        javax.swing.JOptionPane.showMessageDialog(null, "ok pressed: "+dialog.ask());
   	} catch (Throwable t) { System.err.println(ExceptionUtil.describe(t)); }
	}
	
	static public void BannerPanel() {
   	try {
			BannerPanel panel = new BannerPanel();
			panel.setTitle("title");
			panel.setSubtitle("subtitle");
			panel.setIcon(new ImageIcon(ImageUtils.resize(ImageIO.read(L2fProdTests.class.getResource("icon_statusbar_error.png")), 50, 50)));
			SwingUtilities.createJFrame(panel, 300, 300).setLocation(1, 100);
   	} catch (Throwable t) { System.err.println(ExceptionUtil.describe(t)); }
	}
	
	static public void ButtonAreaLayout() {
		ButtonAreaLayout layout = new ButtonAreaLayout(3);
		
		JPanel panel = new JPanel();
		panel.setLayout(layout);
		panel.add(new JButton("preferred"));
		panel.add(new JButton("fixed"));
		panel.add(new JButton("remainder"));
		panel.add(new JButton("remainder2"));
		JButton button = new JButton("x");
		// The button keeps its preferred width but is forced to a height of 50, taller than its
		// neighbours.
		button.setPreferredSize(new Dimension(button.getPreferredSize().width, 50));
		panel.add(button);

		SwingUtilities.createJFrame(panel, 600, 100).setLocation(0, 600);
	}

	static public void Track() {
		JButton button = new JButton("create window");
		// Each click opens a separate frame that carries the same name.
		button.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { 
			JFrame frame = new JFrame("track me");
			// The name is set before UserPreferences.track, so the frame already carries it when
			// handed over.
			frame.setName("track me");
			UserPreferences.track(frame);
			// DISPOSE_ON_CLOSE frees the tracked window on close without ending the program.
			frame.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
			frame.setVisible(true);
		}});
		SwingUtilities.createJFrame(button);
	}
	
	static public void StatusBar() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		com.l2fprod.common.swing.StatusBar bar = new com.l2fprod.common.swing.StatusBar();
		// The three arrays are parallel by index: zone A gets the red label and "10%", while B and
		// C get "*". This JLabel is the same-package class taking a Color, not javax.swing.JLabel.
		bar.setZones(new String[] {"A", "B", "C"}, new JComponent[] { new JLabel("area1", Color.RED), new javax.swing.JLabel("area2"), new JButton("action1")}, new String[] { "10%", "*", "*"});
		panel.add(bar, BorderLayout.SOUTH);

		SwingUtilities.createJFrame(panel, 200, 300).setLocation(300, 0);
	}
	
	static public void PercentLayout() {
		
		PercentLayout layout = new PercentLayout(PercentLayout.VERTICAL, 2);
		
		JPanel panel = new JPanel();
		panel.setLayout(layout);
		panel.add(new JButton("preferred"));
		// The second argument to add is the component's constraint string; the first button gets
		// none.
		panel.add(new JButton("fixed"), "100");
		final javax.swing.JButton button1 = new JButton("init 25% of (all - prefered - fixed) click me");
		panel.add(button1, "25%");
		final javax.swing.JButton button2 = new JButton("init 50% of (all - prefered - fixed) click me");
		panel.add(button2, "50%");
		panel.add(new JButton("remainder"), "*");
		panel.add(new JButton("remainder2"), "*");

		SwingUtilities.createJFrame(panel, 300, 500).setLocation(0, 0);

		// The animator is built after the frame exists, and the listeners capture it and both
		// buttons as finals.
		final PercentLayoutAnimator animator = new PercentLayoutAnimator(panel, layout);
		button1.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { 
			// Targets are fractions, not percent strings: the initial split is 0.25 + 0.5 = 0.75,
			// while this click and the other both aim for totals of 0.8 (0.2 + 0.6 and 0.8 + 0.0).
			animator.setTargetPercent(button1, 0.2f);
			animator.setTargetPercent(button2, 0.6f);
			animator.start();
		}});
		button2.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { 
			animator.setTargetPercent(button1, 0.8f);
			// A target of 0.0f lets button2 shrink to nothing, which leaves it unclickable until
			// button1 is pressed.
			animator.setTargetPercent(button2, 0.0f);
			animator.start();
		}});
	}
	
}
