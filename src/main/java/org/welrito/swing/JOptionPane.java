/*
 * Static helpers for modal option and message dialogs. The showYNC, showYN and showOk families
 * pick a parent. They then hand off to showDialogInternal, which builds its own localized buttons,
 * each with a first-letter hotkey, shows a blocking dialog and maps the clicked button back to a
 * standard option constant. The showConfirmDialog and message-dialog families instead call the
 * standard javax.swing.JOptionPane static methods. Those resolve the parent with
 * SwingUtilities.getRoot, and the overloads without a component use the currently focused window.
 * Button labels come from UIManager keys in the default locale.
 */
package org.welrito.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import nl.knowledgeplaza.util.ExceptionUtil;

/**
 * This class extends the regular JOptionPane with other buttons.
 * 
 *
 */
public class JOptionPane extends javax.swing.JOptionPane {

	/**
	 * @param pJFrame
	 * @param pMessage
	 * @param pTitle
	 * @return
	 */
	public static int showYNCDialog(final JFrame pJFrame, final String pMessage, final String pTitle) {
		return showDialogInternal(pJFrame, pMessage, pTitle, javax.swing.JOptionPane.QUESTION_MESSAGE, javax.swing.JOptionPane.YES_NO_CANCEL_OPTION);
	}
	public static int showYNCDialog(final JDialog pJDialog, final String pMessage, final String pTitle) {
		return showDialogInternal(pJDialog, pMessage, pTitle, javax.swing.JOptionPane.QUESTION_MESSAGE, javax.swing.JOptionPane.YES_NO_CANCEL_OPTION);
	}
	/**
	 * A JFrame or JDialog is passed on as the parent. Any other container, including null, still
	 * shows the dialog, just with no parent.
	 */
	public static int showYNCDialog(final Container container, final String pMessage, final String pTitle) {
		// JFrame
		if (container instanceof JFrame) 
			return showYNCDialog((JFrame)container, pMessage, pTitle);
		// JDialog
		if (container instanceof JDialog) 
			return showYNCDialog((JDialog)container, pMessage, pTitle);
		// default
		return showYNCDialog((JDialog)null, pMessage, pTitle);		
	}
	
	/**
	 * @param pJFrame
	 * @param pMessage
	 * @param pTitle
	 * @return
	 */
	public static int showYNDialog(final JFrame pJFrame, final String pMessage, final String pTitle, int pType) {
		// pType is used as the message type, and showDialogInternal builds buttons from it.
		// QUESTION_MESSAGE gives Yes and No, INFORMATION_MESSAGE gives only OK, and any other type
		// adds none of this class's buttons.
		return showDialogInternal(pJFrame, pMessage, pTitle, pType, javax.swing.JOptionPane.YES_NO_OPTION);
	}
	public static  int showYNDialog(final JDialog pJDialog, final String pMessage, final String pTitle) {
		return showDialogInternal(pJDialog, pMessage, pTitle, javax.swing.JOptionPane.QUESTION_MESSAGE, javax.swing.JOptionPane.YES_NO_OPTION);
	}
    public static  int showYNDialog(final JFrame pJFrame, final String pMessage, final String pTitle) {
        return showDialogInternal(pJFrame, pMessage, pTitle, javax.swing.JOptionPane.QUESTION_MESSAGE, javax.swing.JOptionPane.YES_NO_OPTION);
    }
    /**
     * Unlike showYNCDialog, a container that is neither a JFrame nor a JDialog shows nothing. The
     * call answers NO_OPTION at once.
     */
    public static int showYNDialog(final Container container, final String pMessage, final String pTitle) {
    	// JFrame
    	if (container instanceof JFrame) 
    		return showYNDialog((JFrame)container, pMessage, pTitle);
		// JDialog
    	if (container instanceof JDialog) 
    		return showYNDialog((JDialog)container, pMessage, pTitle);
    	// default
    	return javax.swing.JOptionPane.NO_OPTION;		
	}
	
	/**
	 * @param pJFrame
	 * @param pMessage
	 * @param pTitle
	 * @return
	 */
	public static int showOkDialog(final JFrame pJFrame, final String pMessage, final String pTitle) {
		return showDialogInternal(pJFrame, pMessage, pTitle, javax.swing.JOptionPane.INFORMATION_MESSAGE, javax.swing.JOptionPane.OK_OPTION);
	}
	public static int showOkDialog(final JDialog pJDialog, final String pMessage, final String pTitle) {
		return showDialogInternal(pJDialog, pMessage, pTitle, javax.swing.JOptionPane.INFORMATION_MESSAGE, javax.swing.JOptionPane.OK_OPTION);
	}
    /**
     * A container that is neither a JFrame nor a JDialog shows nothing, and the call answers
     * YES_OPTION at once.
     */
    public static int showOkDialog(final Container container, final String pMessage, final String pTitle) {
    	// JFrame
    	if (container instanceof JFrame) 
    		return showOkDialog((JFrame)container, pMessage, pTitle);
		// JDialog
    	if (container instanceof JDialog) 
    		return showOkDialog((JDialog)container, pMessage, pTitle);
    	// default
    	return javax.swing.JOptionPane.YES_OPTION;	
    }
	
	/**
	 * 
	 * @param pJComponent
	 * @param pMessage
	 * @param pTitle
	 * @return
	 */
	private static int showDialogInternal(final Component pJComponent, final String pMessage, final String pTitle, int pType, int pOptions) {
        // All four buttons are always created so the listeners and the identity checks on the
        // result can refer to them. Only those added to lOptionList are shown.
        JButton lOk = new JButton(UIManager.getString("OptionPane.okButtonText", java.util.Locale.getDefault()));
		JButton lJa = new JButton(UIManager.getString("OptionPane.yesButtonText", java.util.Locale.getDefault()));
		JButton lNee = new JButton(UIManager.getString("OptionPane.noButtonText", java.util.Locale.getDefault()));
        JButton lAfbreken = new JButton(UIManager.getString("OptionPane.cancelButtonText", java.util.Locale.getDefault()));
        
        // add to list based on pType and pOptions
        List lOptionList = new ArrayList();
        // The message type and option type together choose the buttons. INFORMATION_MESSAGE gives
        // [OK]. QUESTION_MESSAGE with YES_NO_OPTION gives [Yes, No], and with YES_NO_CANCEL_OPTION
        // gives [Yes, No, Cancel]. Any other combination leaves the list empty.
        if (pType == JOptionPane.INFORMATION_MESSAGE) {
            lOptionList.add(lOk);
        }
        if (pType == JOptionPane.QUESTION_MESSAGE) {
        	if (pOptions == javax.swing.JOptionPane.YES_NO_OPTION) {
        		lOptionList.add(lJa);
        		lOptionList.add(lNee);
        	}
            if (pOptions == javax.swing.JOptionPane.YES_NO_CANCEL_OPTION) {
        		lOptionList.add(lJa);
        		lOptionList.add(lNee);
        		lOptionList.add(lAfbreken);
        	}
        }
        
        // create 
        Object[] options = lOptionList.toArray();
		// The option type passed here is fixed. Because an options array is supplied, the pane
		// shows those buttons rather than its own.
		final javax.swing.JOptionPane lPane = new javax.swing.JOptionPane(
			pMessage,
            pType,
            JOptionPane.YES_NO_CANCEL_OPTION,
            null,
            options);

        // Ok
		lOk.addActionListener(new ActionListener() {
			// Setting the pane's value to the clicked button closes the modal dialog built by
			// createDialog. That button object is later compared by identity to decide the result.
			public void actionPerformed(ActionEvent e) {
				lPane.setValue(e.getSource());
			}
		});
        // The first letter of the label, uppercased, is widened from char to a key code. For
        // example, "Yes" becomes 'Y', which is VK_Y, so pressing Y with no modifier anywhere in
        // the dialog clicks the button. A button never added to the pane sits in no window, so its
        // binding cannot fire.
        lOk.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lOk.doClick();
            }
        }
        , KeyStroke.getKeyStroke(lOk.getText().toUpperCase().charAt(0), 0)
        , JComponent.WHEN_IN_FOCUSED_WINDOW);
		
        // Ja
		lJa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lPane.setValue(e.getSource());
			}
		});
        // Same click-and-hotkey wiring as OK, here for the Yes button.
        lJa.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lJa.doClick();
            }
        }
        , KeyStroke.getKeyStroke(lJa.getText().toUpperCase().charAt(0), 0)
        , JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Nee
		lNee.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lPane.setValue(e.getSource());
			}
		});
        lNee.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lNee.doClick();
            }
        }
        , KeyStroke.getKeyStroke(lNee.getText().toUpperCase().charAt(0), 0)
        , JComponent.WHEN_IN_FOCUSED_WINDOW);

        // afbreken
		lAfbreken.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lPane.setValue(e.getSource());
			}
		});
        lAfbreken.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	lAfbreken.doClick();
            }
        }
        , KeyStroke.getKeyStroke(lAfbreken.getText().toUpperCase().charAt(0), 0)
        , JComponent.WHEN_IN_FOCUSED_WINDOW);

		// create
		JDialog dialog = lPane.createDialog(pJComponent, pTitle);
		// The name is the same for every dialog built here, so other code can find these dialogs
		// by component name.
		dialog.setName(JOptionPane.class.getName() + "-1");
        dialog.setVisible(true);
        // The dialog is built anew on each call and never reused, so it is disposed as soon as it
        // closes.
        dialog.dispose();
        
        // handle result
	    Object selectedValue = lPane.getValue();
	    // CANCEL_OPTION is the fallback for the Cancel button and for any other value, such as
	    // closing the window. OK and Yes both map to YES_OPTION, which has the same value as
	    // OK_OPTION. For example, clicking No gives NO_OPTION.
	    int lOption = javax.swing.JOptionPane.CANCEL_OPTION;
	    if (selectedValue == lOk) {
	        lOption = javax.swing.JOptionPane.YES_OPTION;
	    }
	    if (selectedValue == lJa) {
	        lOption = javax.swing.JOptionPane.YES_OPTION;
	    }
	    if (selectedValue == lNee) {
	        lOption = javax.swing.JOptionPane.NO_OPTION;
	    }
	    return lOption;
	}

    /**
     * Show a yes/no dialog
     * 
     * @param c
     * @param message
     * @return
     */
    public static int showConfirmDialogYN(Component c, String message) {
        // The parent is the window holding c, or c itself when it is a window; a null c gives no parent.
        return javax.swing.JOptionPane.showConfirmDialog(
        		(c == null)? null: javax.swing.SwingUtilities.getRoot(c)
    			, message
                , UIManager.getString("OptionPane.titleText")
                , javax.swing.JOptionPane.YES_NO_OPTION);
    }
    
    /**
     * Show a yes/no dialog
     * 
     * @param message
     * @return
     */
    public static int showConfirmDialogYN(String message) {
        // The focused window is null when no window of this application has focus, and the dialog
        // then has no parent.
        return showConfirmDialogYN(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow(), message);
    }
    
    /**
     * Show a yes/no dialog with right default
     * 
     * @param c
     * @param defaultOption 0 yes, 1 no
     * @param message
     * @return
     */
    public static int showConfirmDialogYN(Component c, int defaultOption, String message) {
    	String lYes = UIManager.getString("OptionPane.yesButtonText", java.util.Locale.getDefault());
        String lNo = UIManager.getString("OptionPane.noButtonText", java.util.Locale.getDefault());
        // A defaultOption other than 0 or 1 falls back to Yes. The chosen string is the very
        // element of the options array, so the pane gives that button the initial focus.
        String lDefault = lYes;
        if (defaultOption == 0) lDefault = lYes;
        if (defaultOption == 1) lDefault = lNo;
        // showOptionDialog returns the index of the clicked option: 0 for Yes, 1 for No. If the
        // dialog is closed without a choice, it returns CLOSED_OPTION.
        return javax.swing.JOptionPane.showOptionDialog(
        		(c == null)? null: javax.swing.SwingUtilities.getRoot(c)
    			, message
                , UIManager.getString("OptionPane.titleText")
                , javax.swing.JOptionPane.YES_NO_OPTION
                , javax.swing.JOptionPane.QUESTION_MESSAGE
                , null
                , new String[]{lYes, lNo}
                , lDefault);
    }
    
    /**
     * Show a yes/no dialog with right default
     *  
     * @param defaultOption
     * @param message
     * @return
     */
    public static int showConfirmDialogYN(String message, int defaultOption) {
        return showConfirmDialogYN(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow(), defaultOption, message);
    }

    /**
     * Show a yes/no/cancel dialog
     * 
     * @param c
     * @param message
     * @return
     */
    public static int showConfirmDialogYNC(Component c, String message) {
        return javax.swing.JOptionPane.showConfirmDialog(
        		(c == null)? null: javax.swing.SwingUtilities.getRoot(c)
    			, message
                , UIManager.getString("OptionPane.titleText")
                , javax.swing.JOptionPane.YES_NO_CANCEL_OPTION);
    }
    
    /**
     * Show a yes/no/cancel dialog 
     * 
     * @param message
     * @return
     */
    public static int showConfirmDialogYNC(String message) {
        return showConfirmDialogYNC(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow(), message);
    }
    
    /**
     * Show a yes/no/cancel dialog with right default
     * 
     * @param c
     * @param defaultOption 0 yes, 1 no, 2 cancel
     * @param message
     * @return
     */
    public static int showConfirmDialogYNC(Component c, int defaultOption, String message) {
    	String lYes = UIManager.getString("OptionPane.yesButtonText", java.util.Locale.getDefault());
        String lNo = UIManager.getString("OptionPane.noButtonText", java.util.Locale.getDefault());
        String lCancel = UIManager.getString("OptionPane.cancelButtonText", java.util.Locale.getDefault());
        // The default falls back to Yes for any defaultOption outside 0 to 2. For example, a value
        // of 2 selects the Cancel label, so Cancel starts focused.
        String lDefault = lYes;
        if (defaultOption == 0) lDefault = lYes;
        if (defaultOption == 1) lDefault = lNo;
        if (defaultOption == 2) lDefault = lCancel;
        // The three-string options array, not the YES_NO_OPTION type, decides which buttons
        // appear. Cancel returns index 2, which equals CANCEL_OPTION.
        return javax.swing.JOptionPane.showOptionDialog(
        		(c == null)? null: javax.swing.SwingUtilities.getRoot(c)
    			, message
                , UIManager.getString("OptionPane.titleText")
                , javax.swing.JOptionPane.YES_NO_OPTION
                , javax.swing.JOptionPane.QUESTION_MESSAGE
                , null
                , new String[]{lYes, lNo, lCancel}
                , lDefault);
    }
    
    /**
     * Show a yes/no/cancel dialog with right default  
     *
     * @param defaultOption
     * @param message
     * @return
     */
    public static int showConfirmDialogYNC(String message, int defaultOption) {
        return showConfirmDialogYNC(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow(), defaultOption, message);
    }

    /**
     * Show a OK message dialog
     * 
     * @param c
     * @param message
     * @param title
     */
    public static void showInfoMessageDialog(Component c, String message, String title) {
    	// Unlike the warning and error variants, no beep is sounded here.
    	javax.swing.JOptionPane.showMessageDialog(
        		(c == null)? null: javax.swing.SwingUtilities.getRoot(c)
    			, message
                , title
                , javax.swing.JOptionPane.INFORMATION_MESSAGE);    	
    }
    
    /**
     * Show a OK message dialog
     *  
     * @param message
     */
    public static void showInfoMessageDialog(String message) {
    	showInfoMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow(), message);
    }
    
    /**
     * Show a OK message dialog
     * 
     * @param c
     * @param message
     */
    public static void showInfoMessageDialog(Component c, String message) {
    	// The title is a fixed literal rather than a UIManager text.
    	showInfoMessageDialog(c, message, "INFO");    	
    }
    
    /**
     * Show a OK message dialog
     * 
     * @param c
     * @param message
     * @param title
     */
    public static void showWarningMessageDialog(Component c, String message, String title) {
        // The beep sounds before the dialog opens, because showMessageDialog blocks until the user
        // closes it.
        Toolkit.getDefaultToolkit().beep();
    	javax.swing.JOptionPane.showMessageDialog(
        		(c == null)? null: javax.swing.SwingUtilities.getRoot(c)
    			, message
                , title
                , javax.swing.JOptionPane.WARNING_MESSAGE);    	
    }
    
    /**
     * Show a OK message dialog
     *  
     * @param message
     */
    public static void showWarningMessageDialog(String message) {
    	showWarningMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow(), message);
    }
    
    /**
     * Show a OK message dialog
     * 
     * @param c
     * @param message
     */
    public static void showWarningMessageDialog(Component c, String message) {
    	// As with the info variant, the default title is a fixed literal.
    	showWarningMessageDialog(c, message, "WARNING");    	
    }
    
    /**
     * Show an OK error dialog
     * 
     * @param c
     * @param message
     * @param title
     */
    public static void showErrorMessageDialog(Component c, String message, String title) {
        // The beep comes first for the same reason as in the warning dialog.
        Toolkit.getDefaultToolkit().beep();
    	javax.swing.JOptionPane.showMessageDialog(
        		(c == null)? null: javax.swing.SwingUtilities.getRoot(c)
    			, message
                , title
                , javax.swing.JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Show an OK error dialog
     *  
     * @param message
     */
    public static void showErrorMessageDialog(String message) {
    	showErrorMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow(), message);
    }
    
    /**
     * Show an OK error dialog
     * 
     * @param c
     * @param message
     */
    public static void showErrorMessageDialog(Component c, String message) {
    	showErrorMessageDialog(c, message, "ERROR");
    }
    
    /**
     * Show an OK error dialog
     * 
     * @param c
     * @param t
     */
    public static void showErrorMessageDialog(Component c, Throwable t) {
        Toolkit.getDefaultToolkit().beep();
        // The message text is produced from t by ExceptionUtil, and the title is always the
        // literal "ERROR".
        javax.swing.JOptionPane.showMessageDialog(
        		(c == null)? null: javax.swing.SwingUtilities.getRoot(c)
    			, ExceptionUtil.determineDisplayableMessage(t)
                , "ERROR"
                , javax.swing.JOptionPane.ERROR_MESSAGE);    	
    }
    
    /**
     * Show an OK error dialog
     *  
     * @param t
     */
    public static void showErrorMessageDialog(Throwable t) {
        // If no window is focused, the error dialog is shown without a parent.
        showErrorMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow(), t);
    }
}
