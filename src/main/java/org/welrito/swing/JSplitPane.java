package org.welrito.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.UIManager;

import nl.knowledgeplaza.util.StringUtil;

/**
 * A JSplitPane that can save its divider location to the user preferences
 * and restore it from there.
 */

public class JSplitPane
extends javax.swing.JSplitPane
{

	// =================================
    // Constructor
    // =================================

	public JSplitPane() {
		super();
	}

	public JSplitPane(int newOrientation) {
		super(newOrientation);
	}

	public JSplitPane(int newOrientation, boolean newContinuousLayout) {
		super(newOrientation, newContinuousLayout);
	}

	public JSplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent) {
		super(newOrientation, newLeftComponent, newRightComponent);
	}

	public JSplitPane(int newOrientation, boolean newContinuousLayout, Component newLeftComponent, Component newRightComponent) {
		super(newOrientation, newContinuousLayout, newLeftComponent, newRightComponent);
	}

	// =================================
    // layout
    // =================================

	@Override
	protected void paintComponent(Graphics g) {
		// While Swing paints or lays out, divider changes are not saved; the counter also covers
		// nested calls.
		iBusyWithInitialSetup++;
		try {
			super.paintComponent(g);
		} finally {
			iBusyWithInitialSetup--;
		}
	}

	@Override
	public void layout() {
		iBusyWithInitialSetup++;
		try {
			super.layout();
		} finally {
			iBusyWithInitialSetup--;
		}
	}
	private int iBusyWithInitialSetup = 0; // divider changes while painting or laying out are not saved
	
	/*
     * Save the divider location whenever it is set
     */
    @Override
	public void setDividerLocation(int location) {
    	super.setDividerLocation(location);
    	// Saves on every location set while auto-save is on, except during paint, layout or
    	// restore; restore goes through super.
    	if (getAutoSavePreferences()) saveDividerLocation();
    }

    // =================================
    // Auto save preferences
    // =================================
    
    /**
     * Set the name to use for automaticaly saving divider locations.
     * This way we can discern between the different splitpanels
     * and remember their divider locations
     * 
     * @param value
     */
    public void setNameForPreferences(String value) {
        // Setting the name also triggers a restore from the preferences once the pane is showing.
        iNameForPreferences = value;
        
        // once the splitpane is showing, restore the saved values
        final long lStartTime = System.currentTimeMillis();
        // Polls every 500 ms until the pane is showing, then restores once. After 60000 ms it
        // stops without restoring.
        javax.swing.Timer lTimer = new javax.swing.Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isShowing()) {
                    ((javax.swing.Timer)e.getSource()).stop();
                    // restore divider location
                    restorePreferences();
                }
                else if (System.currentTimeMillis() - lStartTime > 60000) { // give up after ...
                    ((javax.swing.Timer)e.getSource()).stop();
                }
            }
        });
        lTimer.setRepeats(true);
        lTimer.start();
    }
    public String getNameForPreferences() {
        return iNameForPreferences;
    }
    private String iNameForPreferences = null;
    public JSplitPane withNameForPreferences(String value) {
        setNameForPreferences(value);
        return this;
    }
    
    /**
     * Set if divider locations must be saved automatically to the userpreferences.
     */
    public void setAutoSavePreferences(boolean value) {
        iAutoSavePreferences = value;
        // Turning auto-save on writes both the flag and the current divider location. Turning it
        // off writes only the flag.
        if (value) savePreferences();
        else saveAutoSavePreferences();
    }
    /**
     * Get if divider locations must be saved automatically to the userpreferences.
     */
    public boolean getAutoSavePreferences() {
        return iAutoSavePreferences;
    }
    /**
     * Defaults to true unless "SplitPane.AutoSavePrefs" is set in the UIManager.
     */
    private boolean iAutoSavePreferences = UIManager.get("SplitPane.AutoSavePrefs") == null ? true : UIManager.getBoolean("SplitPane.AutoSavePrefs");

    public void savePreferences() {
        saveDividerLocation();
        saveAutoSavePreferences();
    }
    
    public void restorePreferences() {
        restoreDividerLocation();
        restoreAutoSavePreferences();
    }
    
    private int iRestoringPreferences = 0; // this JSplitPane is busy restoring
    /**
     * The keys are the preferences name plus a suffix: for name "main", "main.SP" holds the
     * location and "main.ASP" the flag. They are stored under the user node for the runtime
     * class's package.
     */
    private final static String SEPARATOR_POSITION = ".SP";
    
    /**
     * Save AutoSavePreferences setting to the userpreferences
     */
    public void saveAutoSavePreferences() {
        // A null or empty name means nothing is stored.
        if (StringUtil.isEmpty(getNameForPreferences())) return;
        Preferences lPreferences = Preferences.userNodeForPackage(getClass());
        lPreferences.put(getNameForPreferences() + ".ASP", "" + getAutoSavePreferences());
    }
    
    /**
     * Restore AutoSavePreferences setting from the userpreferences
     */
    public void restoreAutoSavePreferences() {
        if (StringUtil.isEmpty(getNameForPreferences())) return;
        Preferences lPreferences = Preferences.userNodeForPackage(getClass());
        iRestoringPreferences++;
        try {
            String lValue = lPreferences.get(getNameForPreferences() + ".ASP", null);
            if (lValue != null) {
                // This goes through the setter, so restoring true also writes the current divider
                // location back.
                setAutoSavePreferences(new Boolean(lValue));
            }
        }
        finally {
            iRestoringPreferences--;
        }
    }
    
    /**
     * Save DividerLocation to the userpreferences
     */
    public void saveDividerLocation() {
        // Nothing is saved while painting or laying out.
        if (iBusyWithInitialSetup > 0) return;
        if (StringUtil.isEmpty(getNameForPreferences())) return;
        Preferences lPreferences = Preferences.userNodeForPackage(getClass());
        lPreferences.put(getNameForPreferences() + SEPARATOR_POSITION, "" + getDividerLocation());
    }
    
    /**
     * Restore DividerLocation from the userpreferences
     */
    public void restoreDividerLocation() {
        if (StringUtil.isEmpty(getNameForPreferences())) return;
        Preferences lPreferences = Preferences.userNodeForPackage(getClass());
        iRestoringPreferences++;
        try {
            String lValue = lPreferences.get(getNameForPreferences() + SEPARATOR_POSITION, null);
            if (lValue != null) {
                // The stored value must be an integer, or parseInt throws.
                super.setDividerLocation(Integer.parseInt(lValue)); // use super so the preferences are not affected
            }
        }
        finally {
            iRestoringPreferences--;
        }
    }
    
    // =================================
    // With methods
    // =================================
    
    public JSplitPane withDividerLocation(double proportionalLocation) {
    	// The proportion must be between 0.0 and 1.0. It takes effect only once the pane has a
    	// size.
    	setDividerLocation(proportionalLocation);
    	return this;
    }
    
}
