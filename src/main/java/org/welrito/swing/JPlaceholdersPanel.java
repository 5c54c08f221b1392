/*
 * Turns a text template with marker-delimited placeholders into a form, then writes the entered
 * values back into the text. extractPlaceholders scans the text and records each distinct name, an
 * optional #type= part, and the character range of every occurrence. construct rebuilds the panel
 * with one label and text field row per name, and resolve writes each field's text into every
 * range of that name. Text, marker, labels and defaults must be set before construct, and
 * construct must run before countPlaceholders or resolve, which read the maps it fills. The static
 * resolve wraps all of this in a modal dialog with an Ok button.
 */
package org.welrito.swing;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import nl.knowledgeplaza.util.GenericsUtil;
import nl.knowledgeplaza.util.LinearMap;
import nl.knowledgeplaza.util.StringUtil;

public class JPlaceholdersPanel 
extends JPanel
{
	// =================================
    // text
    // =================================

    public String getText() { return iText; }
    /**
     * Changing the text does not rebuild the panel; construct must be called again to pick up new
     * placeholders.
     */
    public void setText(String value) { iText = value; }
    public JPlaceholdersPanel withText(String value) { setText(value); return this; }
    private volatile String iText = null; public static final String TEXT_PROPERTY_ID = "text";
    
	// =================================
    // marker
    // =================================

    public String getMarker() { return iMarker; }
    public void setMarker(String value) { iMarker = value; }
    public JPlaceholdersPanel withMarker(String value) { setMarker(value); return this; }
    /**
     * The marker is placed into the regular expression as is, so regex characters in it act as
     * syntax; the default % has no special meaning in a regex.
     */
    private volatile String iMarker = "%"; public static final String MARKER_PROPERTY_ID = "marker";
    
	// =================================
    // defaults
    // =================================

	// default values for the textfields, per placeholder
    public Map<String, String> getDefaults() { return iDefaults; }
    public void setDefaults(Map<String, String> value) { iDefaults = value; }
    public JPlaceholdersPanel withDefaults(Map<String, String> value) { setDefaults(value); return this; }
    /**
     * Keys are placeholder names without markers or the #type part; a name missing from the map
     * gets no default text set.
     */
    private volatile Map<String, String> iDefaults = null; public static final String DEFAULTS_PROPERTY_ID = "defaults";
	
	// =================================
    // labels
    // =================================

	// labels to show instead of the placeholder names, per placeholder
    public Map<String, String> getLabels() { return iLabels; }
    public void setLabels(Map<String, String> value) { iLabels = value; }
    public JPlaceholdersPanel withLabels(Map<String, String> value) { setLabels(value); return this; }
	private volatile Map<String, String> iLabels = null; public static final String LABELS_PROPERTY_ID = "labels";
	
	// =================================
    // construct
    // =================================
    
	public JPlaceholdersPanel construct() {
		
		// remove all
		this.removeAll();
		// Clearing the field map drops the fields of placeholders that are no longer in the text
		// after a rebuild.
		iPlaceholderToTextfield.clear();

		// extract placeholders
		extractPlaceholders();
		
		// start building UI
		this.setLayout(MigLayoutUtils.newMigLayoutFillHor());
		Map<String, String> lDefaults = getDefaults();
		Map<String, String> lLabels = getLabels();
		for (String lPlaceholder : iPlaceholders) {

			// Label
			String lLabel = lPlaceholder;
			// A name without an entry in the labels map is shown as is.
			if (lLabels != null && lLabels.containsKey(lLabel)) {
				lLabel = lLabels.get(lLabel);
			}
			this.add(new JLabel(lLabel), MigLayoutUtils.newCCLabel());

			// Textfield
			javax.swing.JTextField lJTextField = null;
			// Only a type of password, in any letter case, changes the field; any other type, or
			// none, gets the normal string field.
			String lType = iPlaceholderToType.get(lPlaceholder);
			if ("password".equalsIgnoreCase(lType)) {
				lJTextField = new JPasswordField(20);
			}
			else {
				// The unqualified JTextField is not the javax.swing class, which is why the
				// variable uses the full name.
				lJTextField = JTextField.createStringJTextField(20);
			}
			// default
			if (lDefaults != null && lDefaults.containsKey(lPlaceholder)) {
				lJTextField.setText(lDefaults.get(lPlaceholder));
			}
			this.add(lJTextField, MigLayoutUtils.newCCField().growX());
			// Fields are recorded per name, so repeated placeholders share one field and resolve
			// reads it for each occurrence.
			iPlaceholderToTextfield.put(lPlaceholder, lJTextField);
			
			// wrap
			MigLayoutUtils.wrap(this);
		}
		
		// done
		return this;
	}
	/**
	 * Filled by construct and read by resolve; it stays empty until construct runs.
	 */
	private Map<String, javax.swing.JTextField> iPlaceholderToTextfield = GenericsUtil.newHashMap();

	// =================================
    // placeholders
    // =================================
    
    protected void extractPlaceholders() {
	    List<String> lResult = GenericsUtil.newArrayList();
	    Map<String, String> lPlaceholderToType = GenericsUtil.newHashMap();
	    Map<Point, String> lRangeToPlaceholder = new LinearMap();
	    String lMarker = getMarker();
	    // Example with marker %: "Hi %name% %pwd#type=password%" matches "%name%" and
	    // "%pwd#type=password%". Between the markers only letters, digits, underscore, # and = are
	    // allowed.
	    String lRegExp = lMarker + "[a-zA-Z0-9_#=]+" + lMarker;
	    iPattern = Pattern.compile(lRegExp);
	    // getText() must not be null here, because Pattern.matcher throws NullPointerException on
	    // null input.
	    Matcher lMatcher = iPattern.matcher(getText());
	    while (lMatcher.find()) {
	    	String lPlaceHolder = lMatcher.group();
	    	// remove marker
	    	lPlaceHolder = lPlaceHolder.substring(lMarker.length(), lPlaceHolder.length() - lMarker.length());
	    	// extract type if defined
	    	String[] lParts = lPlaceHolder.split("#");
	    	// The first # part is the name, and later parts starting with type= set its type, with
	    	// the last one winning, so "pwd#type=password" gives name pwd and type password. Types
	    	// are stored per name, so any occurrence can set the type.
	    	lPlaceHolder = lParts[0];
	    	for (int i=1; i<lParts.length; i++) {
	    		if (lParts[i].startsWith("type=")) {
	    			lPlaceholderToType.put(lPlaceHolder, lParts[i].substring("type=".length()));
	    		}
	    	}
	    	// save
	    	if (lResult.contains(lPlaceHolder) == false) { 
	    		// The list keeps each name once, in order of first appearance, and this is the row
	    		// order construct uses.
	    		lResult.add(lPlaceHolder);
	    	}
	    	// Every occurrence gets its own range, end exclusive as Matcher.end is. resolve
	    	// reverses this map's key order, so the map must return the ranges in the order they
	    	// were found.
	    	lRangeToPlaceholder.put(new Point(lMatcher.start(), lMatcher.end()), lPlaceHolder);
	    }
	    // The three results are assigned together at the end, so a scan that throws leaves the
	    // previous results in place.
	    iPlaceholders = lResult;
	    iPlaceholderToType = lPlaceholderToType;
	    iRangeToPlaceholder = lRangeToPlaceholder;
    }
    private Pattern iPattern = null;
    private List<String> iPlaceholders = null;
    private Map<String, String> iPlaceholderToType = null;
    private Map<Point, String> iRangeToPlaceholder = null;
    
    // =================================
    // counters
    // =================================

    public int countPlaceholders() {
    	// Counts distinct names, not occurrences, and throws NullPointerException if construct has
    	// not run.
    	return iPlaceholders.size();
    }
    
    // =================================
    // fill
    // =================================
    
    public static class Handler {
    	/**
    	 * Hook applied to each field value before insertion, once per occurrence; the default
    	 * returns the value unchanged.
    	 */
    	public String postProcess(String s) { return s; };
    }
    
    public String resolve(Handler handler) {
    	String lText = getText();
    	List<Point> lRanges = new ArrayList<Point>(iRangeToPlaceholder.keySet());
    	// replace from the end, so the earlier ranges stay valid
    	Collections.reverse(lRanges);
    	// Example: "x%a%y%b%" has ranges (1,4) and (5,8). Replacing a first with "long" would
    	// shift b to (8,11); going from the end replaces b at (5,8) before a, so both offsets stay
    	// correct.
    	for (Point lRange : lRanges) {
			String lPlaceholder = iRangeToPlaceholder.get(lRange);
			// After construct every recorded name has a field, so this lookup only fails if
			// resolve runs before construct.
			String lValue = iPlaceholderToTextfield.get(lPlaceholder).getText();
    		if (handler != null) lValue = handler.postProcess(lValue);
    		// The Point's x and y are used as the match start and end.
    		lText = StringUtil.replaceSubstring(lText, lRange.x, lRange.y, lValue);
    	}
    	return lText;
    }
    
    public String resolve() {
    	// The cast selects this instance overload over the static resolve(String), since a bare
    	// null would be ambiguous between them.
    	return resolve((Handler)null);
    }
    
    // =================================
    // dialog
    // =================================
    
	public static String resolve(String text) {
		// Uses no parent window, an empty title, and no labels, defaults or handler.
		return resolve(null, "", text, null, null, null);
	}
	
    public static String resolve(JComponent component, String title, String text, Map<String, String> labels, Map<String, String> defaults, Handler handler) {
    	// Holds the result that the Ok listener sets, since the anonymous class can only write
    	// through a final holder; it stays null if the dialog is closed another way.
    	final AtomicReference<String> lAtomicReference = new AtomicReference<String>();

    	// create UI
		final JPlaceholdersPanel lJPlaceholdersPanel = new JPlaceholdersPanel()
		.withText(text)
		.withLabels(labels)
		.withDefaults(defaults)
		.construct();
		if (lJPlaceholdersPanel.countPlaceholders() == 0) {
			// With nothing to fill, no dialog is shown and the text comes back unchanged; the
			// handler is never called because there are no ranges.
			return lJPlaceholdersPanel.resolve(handler);
		}
		
		// show dialog
		final JDialog lJDialog = SwingUtilities.createJDialog(component == null ? null : javax.swing.SwingUtilities.windowForComponent(component), Dialog.ModalityType.DOCUMENT_MODAL);
		if (title != null) lJDialog.setTitle(title);
		lJDialog.setLayout(MigLayoutUtils.newMigLayoutFill());
		lJDialog.add(lJPlaceholdersPanel, MigLayoutUtils.newCC().push().grow().wrap());
		javax.swing.JButton lOkButton = new javax.swing.JButton("Ok");
		lJDialog.add(lOkButton, MigLayoutUtils.newCC().alignX("right"));
		lOkButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The result is stored before the dialog closes, so it is already set when
				// setVisible returns.
				lAtomicReference.set(lJPlaceholdersPanel.resolve(handler));
				lJDialog.dispose();
				lJDialog.setVisible(false);
			}});
		// Pressing Enter in any field triggers Ok.
		lJDialog.getRootPane().setDefaultButton(lOkButton);
		lJDialog.pack();
		// Passing null centers the dialog on the screen rather than on the parent component.
		lJDialog.setLocationRelativeTo(null);
		// For a modal dialog this call blocks until the dialog is hidden, so the next line reads
		// the final result: the resolved text after Ok, or null if the window was closed without
		// Ok.
		lJDialog.setVisible(true);
		return lAtomicReference.get();
    }
    
}
