/*
 * Shows a dialog with a message, a fixed number of progress bars and an optional cancel button,
 * but only after a delay, so short tasks may finish before anything appears. The constructor fixes
 * the bar count and starts a one-shot Swing timer, and when that timer fires, show builds the
 * dialog once. Worker code fetches one listener per bar through getProgressListener and reports
 * init, begin, progress and done, and each of these queues its update through invokeLater.
 * Cancellation is a single flag that the worker reads via cancel or isCanceled, and close disposes
 * the dialog and stops any later showing.
 */
package org.welrito.swing;

import foxtrot.AsyncTask;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import nl.knowledgeplaza.util.GenericsUtil;
import nl.knowledgeplaza.util.ProgressListener;

public class ProgressMonitorMulti {

	/**
	 * The bar count must be set before startTimer, because show lays out only the bars that exist
	 * when it runs. With the default of 1000 ms the dialog appears after one second unless close
	 * comes first.
	 */
	public ProgressMonitorMulti(Component parentComponent, String message, int number) {
		setComponent(parentComponent);
		setMessage(message);
		setNumberOfProgessBars(number);
		
		startTimer();
	}
	
	// ======================================================================
	// Component(s)
	// ======================================================================

	public Component getComponent() {
		return iComponent;
	}
	public void setComponent(Component value) {
		iComponent = value;
	}
	public ProgressMonitorMulti withComponent(Component value) {
		setComponent(value);
		return this;
	}
	/**
	 * Used to find the owner window for the dialog and to size the dialog to at least a third of
	 * this component's width.
	 */
	private volatile Component iComponent = null;
	public final static String COMPONENT_PROPERTY_ID = "component";

	// ======================================================================
	// MillisToDecideToPopup
	// ======================================================================

	public int getMillisToDecideToPopup() {
		return iMillisToDecideToPopup;
	}
	public void setMillisToDecideToPopup(int value) {
		iMillisToDecideToPopup = value;
	}
	public ProgressMonitorMulti withMillisToDecideToPopup(int value) {
		setMillisToDecideToPopup(value);
		return this;
	}
	private volatile int iMillisToDecideToPopup = 500;
	public final static String MILLISTODECIDETOPOPUP_PROPERTY_ID = "millisToDecideToPopup";

	// ======================================================================
	// MillisToPopup(s)
	// ======================================================================

	public int getMillisToPopup() {
		return iMillisToPopup;
	}
	public void setMillisToPopup(int value) {
		iMillisToPopup = value;
		// Restarting means the delay counts from this call. A value of 0 or less makes startTimer
		// show the dialog at once.
		stopTimer();
		startTimer();
	}
	public ProgressMonitorMulti withMillisToPopup(int value) {
		setMillisToPopup(value);
		return this;
	}
	private volatile int iMillisToPopup = 1000;
	public final static String MILLISTOPOPUP_PROPERTY_ID = "millisToPopup";

	// ======================================================================
	// Message
	// ======================================================================

	public String getMessage() { 
		return iMessage; 
	}
	public void setMessage(String value) { 
		// Stored right away so a dialog built later starts with this text. The label is updated
		// only once show has created it.
		iMessage = value;
		
		// when Swing is involved
		SwingUtilities.invokeLater(new Runnable() {
			@Override public void run() {
				if (iMessageJLabel != null) {
					iMessageJLabel.setText(value);
				}
			}
		});
	}
	public ProgressMonitorMulti withMessage(String value) {
		setMessage(value);
		return this;
	}
	private volatile String iMessage = null;
	public final static String MESSAGE_PROPERTY_ID = "message";
	
	// ======================================================================
	// Number 
	// ======================================================================

	public int getNumberOfProgessBars() {
		return iNumberOfProgessBars;
	}
	public void setNumberOfProgessBars(int value) {
		if (value < 0) throw new IllegalArgumentException("Value must be >= 0");
		// Zero does not lock the count, so only a positive count can be set once.
		if (iNumberOfProgessBars > 0) throw new IllegalStateException("Number of progressbars can only be set once");
		iNumberOfProgessBars = value;

		for (int i=0; i<getNumberOfProgessBars(); i++) {
        	// Each bar starts with a range of 0 to 100 until its listener's init sets the real
        	// range. The listener at index i always drives the bar at index i, which is also the
        	// i-th bar from the top in the dialog.
        	JProgressBar lJProgressBar = new JProgressBar(0, 100);
        	lJProgressBar.setStringPainted(true);
        	iJProgressBars.add(lJProgressBar);		
        	iProgressBarProgressListeners.add(new ProgressBarProgressListener(lJProgressBar));		
		}
	}
	public ProgressMonitorMulti withNumberOfProgessBars(int value) {
		setNumberOfProgessBars(value);
		return this;
	}
	private volatile int iNumberOfProgessBars = 0;
	public final static String NumberOfProgessBars_PROPERTY_ID = "NumberOfProgessBars";

	// ======================================================================
	// ModalityType
	// ======================================================================

	public Dialog.ModalityType getModalityType() {
		return iModalityType;
	}
	public void setModalityType(Dialog.ModalityType value) {
		iModalityType = value;
	}
	public ProgressMonitorMulti withModalityType(Dialog.ModalityType value) {
		setModalityType(value);
		return this;
	}
	private volatile Dialog.ModalityType iModalityType = Dialog.ModalityType.MODELESS;
	public final static String MODALITYTYPE_PROPERTY_ID = "modalityType";

	// ======================================================================
	// Support
	// ======================================================================

	private volatile javax.swing.Timer iTimer = null;

	/**
	 * Cancels only a pending popup and does not hide a dialog that is already visible.
	 */
	public ProgressMonitorMulti stopTimer() {
		if (iTimer != null) {
			iTimer.stop();
			iTimer = null;
		}		
		return this;
	}
	public ProgressMonitorMulti startTimer() {
		if (getMillisToPopup() <= 0) {
			show();
		} else {
			iTimer = new javax.swing.Timer(getMillisToPopup(), new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					show();
				}
			});
			// One-shot, so show is attempted once per startTimer.
			iTimer.setRepeats(false);
			iTimer.start();
		}
		return this;
	}
	
	/**
	 * Builds the dialog lazily on the first call. It returns when the dialog already exists or the
	 * monitor is closed, so a timer firing after close shows nothing.
	 */
	private void show() {
		// already visible ?
		if (iJDialog != null) return;
		
		// is this progressmonitor not shown once ?
		if (iShown.get()) throw new IllegalStateException("The ProgressMonitor has been shown already");
		
		// closed already ?
		if (iClosed.get()) return;
		
		// components
		iMessageJLabel = new JLabel(getMessage());
		iCancelJButton = new javax.swing.JButton(UIManager.getString("OptionPane.cancelButtonText"));
		// Hidden until cancel is pressed. Both the button and this label use the look and feel's
		// cancel text.
		iCancellingJLabel = new JLabel(UIManager.getString("OptionPane.cancelButtonText") + "...").withVisible(false);

		// Container
		final JPanel lContainer = new JPanel();
		lContainer.setLayout(MigLayoutUtils.newMigLayoutFillHor());
		
		JLabel lIconJLabel = new JLabel(IconSet.get("progressMonitor", IconSet.Type.DESKTOP));
		lIconJLabel.setVerticalAlignment(JLabel.TOP);
		lContainer.add(lIconJLabel, MigLayoutUtils.newCC().spanY().alignY("top"));
		
		lContainer.add(iMessageJLabel, MigLayoutUtils.newCCField().growX().pushX());
		MigLayoutUtils.wrap(lContainer);
		
		for (JProgressBar lJProgressBar : iJProgressBars) {
			lContainer.add(lJProgressBar, MigLayoutUtils.newCCField().growX().pushX());
			MigLayoutUtils.wrap(lContainer);
		}

		lContainer.add(iCancelJButton, MigLayoutUtils.newCCField().alignX("right"));
		MigLayoutUtils.wrap(lContainer);
		// The cancellable setting is read only here, when the dialog is built, so changing it
		// later does not affect a dialog that already exists.
		iCancelJButton.setVisible(getCancellable());

		lContainer.add(iCancellingJLabel, MigLayoutUtils.newCCField().alignX("right").pushY().growY());
		iCancellingJLabel.setVerticalAlignment(JLabel.BOTTOM);

		iCancelJButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing cancel only raises the flag and swaps the button for the label. The
				// work stops only when the worker polls cancel or isCanceled.
				iCancelled.set(true);
				iCancelJButton.setVisible(false);
				iCancellingJLabel.setVisible(true);
			}
		});
		
		// dialog
		iJDialog = SwingUtilities.createJDialog(getComponent() == null ? null : javax.swing.SwingUtilities.windowForComponent(getComponent()), getModalityType());
		iJDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		iJDialog.setTitle(UIManager.getString("ProgressMonitor.progressText"));
		iJDialog.setResizable(true);
		iJDialog.add(lContainer);
		iJDialog.pack(); // needed to calculate the minimum size using MigLayout
		if (getComponent() != null) {
			// Example: with a parent 900 pixels wide the minimum is 300, so a dialog packed to 250
			// pixels wide is widened to 300 and keeps its packed height.
			int lWidth = getComponent().getSize().width / 3;
			if (iJDialog.getSize().width < lWidth)
     			iJDialog.setSize(lWidth, iJDialog.getSize().height);
		}
		iJDialog.setLocationRelativeTo(null);
        iJDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        iJDialog.addWindowListener(new WindowAdapter() {
			@Override public void windowClosed(WindowEvent e) {
			}
		});	
		// Marked as shown before the deferred setVisible runs, so a listener's init no longer
		// restarts the popup timer.
		iShown.set(true);

		// show
		FoxtrotUtils.invokeLater(new AsyncTask() {
			@Override public Object run() throws Exception {
				// a close that ran before this shows nothing
				if (!iClosed.get()) iJDialog.setVisible(true);
				return null;
			}
			@Override public void success(Object result) {
			}
			@Override public void failure(Throwable throwable) {
			}
		});
	}
	private final AtomicBoolean iShown = new AtomicBoolean(false);
	private final AtomicBoolean iCancelled = new AtomicBoolean(false);
	private JDialog iJDialog = null;
    private JLabel iMessageJLabel = null;
	private javax.swing.JButton iCancelJButton = null;
	private JLabel iCancellingJLabel = null;
	private List<JProgressBar> iJProgressBars = GenericsUtil.newArrayList();
	private List<ProgressBarProgressListener> iProgressBarProgressListeners = GenericsUtil.newArrayList();
	
	/**
	 * The index runs from 0 to the bar count minus one, and List.get throws
	 * IndexOutOfBoundsException outside that range.
	 */
	public ProgressListener getProgressListener(int idx) {
		return iProgressBarProgressListeners.get(idx);
	}
	
	/**
	 * Adapts ProgressListener calls to one bar while sharing the monitor's timer, cancel flag and
	 * close.
	 */
	class ProgressBarProgressListener extends ProgressListener {

		public ProgressBarProgressListener(JProgressBar progressBar) {
			iJProgressBar = progressBar;
		}
		JProgressBar iJProgressBar = null;
		
		@Override public void init(final long min, final long max) {
			// when Swing is involved
			SwingUtilities.invokeLater(new Runnable() {
				@Override public void run() {
					// If the pending popup was stopped and the dialog was never shown, init starts
					// the delay again.
					if (!iShown.get() && iTimer == null) startTimer();
					// The long bounds are narrowed to int by a plain cast.
					iJProgressBar.setMinimum((int)min);
					iJProgressBar.setMaximum((int)max);
				}
			});
		}
		@Override public void begin() {
			// when Swing is involved
			SwingUtilities.invokeLater(new Runnable() {
				@Override public void run() {
					if (iJProgressBar != null) iJProgressBar.setIndeterminate(false);
					// Resets the bar to the minimum that init set.
					if (iJProgressBar != null) iJProgressBar.setValue(iJProgressBar.getMinimum());
				}
			});
		}
		@Override public void progress(final long progress, final String note) {
			// when Swing is involved
			SwingUtilities.invokeLater(new Runnable() {
				@Override public void run() {
					iJProgressBar.setValue((int)progress);
					// A null note keeps the previous text, and because string painting is on, the
					// bar shows its percentage until a note is given.
					if (note != null) iJProgressBar.setString(note);
				}
			});
		}
		@Override public boolean cancel() {
			// The flag is shared, so every bar's listener reports the same cancel state.
			return isCanceled();
		}
		@Override public void done() {
			// when Swing is involved
			SwingUtilities.invokeLater(new Runnable() {
				@Override public void run() {
					// done from any single bar closes the whole dialog, including the other bars.
					close();
				}
			});
		}
	}
	
	/**
	 * Repeated calls do nothing. Once closed, neither the timer nor the deferred setVisible will
	 * show the dialog.
	 */
	public void close() {
		// already closed ?
		if (iClosed.get()) return;
		
		// clean up
		stopTimer();
        if (iJDialog != null) {
            iJDialog.setVisible(false);
            iJDialog.dispose();
        }
        
        // done
        iClosed.set(true);
	}
	private final AtomicBoolean iClosed = new AtomicBoolean(false);

	public boolean isCanceled() {
		return iCancelled.get();
	}

	public boolean getCancellable() {
		return iCancellable;
	}
	public void setCancellable(boolean value) {
		iCancellable = value;
	}
	public ProgressMonitorMulti withCancellable(boolean value) {
		setCancellable(value);
		return this;
	}
	private volatile boolean iCancellable = true;
	public final static String CANCELLABLE_PROPERTY_ID = "cancellable";

	/**
	 * Setting millisToPopup to 0 makes startTimer call show right away.
	 */
	public ProgressMonitorMulti showImmediately() {
		setMillisToDecideToPopup(0);
		setMillisToPopup(0);
		return this;
	}
}
