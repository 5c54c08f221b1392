/*
 * Builds a Swing toolbar that drives a JpaObjectNavigatorModel for one entity class: create, load,
 * save, delete, search, first/previous/next/last, a quick-search field, a filter button with a
 * preset-filter dropdown, and a slider that steps through a filtered result list. Most controls
 * forward to a do... method on the model, logging any thrown error and showing it in a dialog. The
 * model reports back through an inner listener and two property listeners, which show, enable and
 * refresh the controls, keep the slider on the current filter position and fog any wrapped
 * components while the model is busy. setModel must register those listeners before construct
 * runs, since construct applies the model's permissions to the freshly made controls. Helper
 * methods ask the user to confirm a delete or to save or discard pending entity manager changes.
 */
package org.welrito.swing.jpa;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.knowledgeplaza.util.ExceptionUtil;
import nl.knowledgeplaza.util.GenericsUtil;
import nl.knowledgeplaza.util.Internationalization;
import nl.knowledgeplaza.util.Log4jUtil;
import nl.knowledgeplaza.util.jpa.EntityManagerChangeCount;
import nl.knowledgeplaza.util.jpa.EntityManagerFinder;
import nl.knowledgeplaza.util.jpa.EntityManagerFinderThread;

import org.apache.log4j.Logger;
import org.welrito.swing.IconSet;
import org.welrito.swing.IconUtils;
import org.welrito.swing.ImageButton;
import org.welrito.swing.JComboBoxMap;
import org.welrito.swing.JLabel;
import org.welrito.swing.JTextField;
import org.welrito.swing.MigLayoutUtils;
import org.welrito.swing.ProgressMonitor;
import org.welrito.swing.glasspane.FoggedGlasspane;

/**
 * This is a toolbar that can be used for navigation, search etc on a single entity. 
 */
public class JpaObjectNavigatorBar<T> extends JToolBar {
	private static final long serialVersionUID = 1L;
	
	// log4j

	private static final Logger log4j = Log4jUtil.createLogger();

	// constructors
	
	public JpaObjectNavigatorBar(Class entityClass, String pkName, String pkGetMethodName, String[] alternateQuicksearchFields) {
		// Builds a default model from the entity class, the primary key name, its getter name and
		// the extra quick-search fields, then continues through the model constructor below.
		this(new JpaObjectNavigatorModel<T>(entityClass, pkName, pkGetMethodName, alternateQuicksearchFields));
	}

	public JpaObjectNavigatorBar(JpaObjectNavigatorModel<T> model) {
		// The model and its listeners are hooked up before construct, because construct calls
		// permissionsChanged, which reads the model; the listener objects already exist here since
		// field initializers run before this constructor body.
		setModel(model);
		
		// construct
		construct();
	}		
	
	/**
	 * Creates every control, applies the model's permissions, attaches one listener per control,
	 * then installs the layout and adds the controls; the permission step must come after all
	 * controls are created because it dereferences each of them.
	 */
	private void construct() {
		
		// create components 
		iNew = new JButton(Internationalization.get().translate(this, "new"), IconSet.get("new", IconSet.Type.MENU));
		iNew.setToolTipText(Internationalization.get().translate(this, "new_tt"));
		iLoad = new JButton(Internationalization.get().translate(this, "load"), IconSet.get("load", IconSet.Type.MENU));
		iLoad.setToolTipText(Internationalization.get().translate(this, "load_tt"));
		iSave = new JButton(Internationalization.get().translate(this, "save"), IconSet.get("save", IconSet.Type.MENU));
		iSave.setToolTipText(Internationalization.get().translate(this, "save_tt"));
		iDelete = new JButton(Internationalization.get().translate(this, "delete"), IconSet.get("delete", IconSet.Type.MENU));
		iDelete.setToolTipText(Internationalization.get().translate(this, "delete_tt"));
		iQuickSearch = new JTextField(10);
		iQuickSearch.setToolTipText(Internationalization.get().translate(this, "quicksearch_tt"));
		iSearch = new JButton(Internationalization.get().translate(this, "search"), IconSet.get("search", IconSet.Type.MENU));
		iSearch.setToolTipText(Internationalization.get().translate(this, "search_tt"));
		iFilterButton = new JButton(Internationalization.get().translate(this, "filter"), IconSet.get("filter", IconSet.Type.MENU));
		iFilterButton.setToolTipText(Internationalization.get().translate(this, "filter_tt"));
		// Starts empty; the presets arrive later through the presetFilters property listener,
		// which puts a null-key prompt entry first.
		iPresetFiltersCombobox = new JComboBoxMap<String, String>(new HashMap<String, String>());
		iPresetFiltersCombobox.setToolTipText(Internationalization.get().translate(this, "presetFilter_tt"));
		// The slider is 1-based: position n stands for index n-1 in the filtered list; its range
		// is set in filterChanged.
		iFilterSlider = new JSlider(JSlider.HORIZONTAL);
	    iFilterSlider.setPaintLabels(true);
	    iFilterSlider.setForeground(Color.yellow);
		iFilterSliderCancelImagebutton = new ImageButton(IconUtils.createBufferedImage(IconSet.get("cancel", IconSet.Type.MENU)));
		iFilterSliderPanel = new JPanel();
		iFilterSliderPanel.setOpaque(false);
		// The slider and its cancel button share one panel so both are shown or hidden together;
		// it stays hidden until filtering starts.
		iFilterSliderPanel.setLayout(MigLayoutUtils.newMigLayoutFillNoGaps());
		iFilterSliderPanel.add(iFilterSlider, MigLayoutUtils.newCC().grow().split(2));
		iFilterSliderPanel.add(iFilterSliderCancelImagebutton, MigLayoutUtils.newCC());
		iFilterSliderPanel.setVisible(false);
		iFirst = new JButton(IconSet.get("first", IconSet.Type.MENU));
		iFirst.setToolTipText(Internationalization.get().translate(this, "first_tt"));
		iPrevious = new JButton(IconSet.get("previous", IconSet.Type.MENU));
		iPrevious.setToolTipText(Internationalization.get().translate(this, "previous_tt"));
		iNext = new JButton(IconSet.get("next", IconSet.Type.MENU));
		iNext.setToolTipText(Internationalization.get().translate(this, "next_tt"));
		iLast = new JButton(IconSet.get("last", IconSet.Type.MENU));
		iLast.setToolTipText(Internationalization.get().translate(this, "last_tt"));
	
		// apply the model's permissions
		iJpaObjectNavigatorListener.permissionsChanged();
		
		// mnemonics
		setMnemonics();
		
	    // handle "new" button
		iNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProgressMonitor lProgressMonitor = null; 
				try {
					// Errors are caught as Throwable so nothing escapes to the event thread; each
					// is logged with its description and shown in an error dialog titled with the
					// exception's simple class name, parented to the bar's window.
					getModel().doNew();
				} 

				// UNEXPECTED
				catch (Throwable t) {
					// log it for the programmer
					log4j.error( ExceptionUtil.describe(t) );
					
					// show to the user 
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(JpaObjectNavigatorBar.this), ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
				} 
				
				// FINALLY
				finally {
					if (lProgressMonitor != null) 
						lProgressMonitor.close();
				}
			}
		});

		// handle "load" button
		iLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProgressMonitor lProgressMonitor = null; 
				try {
					getModel().doLoad();
				} 

				// UNEXPECTED
				catch (Throwable t) {
					// log it for the programmer
					log4j.error( ExceptionUtil.describe(t) );
					
					// show to the user 
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(JpaObjectNavigatorBar.this), ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
				} 
				
				// FINALLY
				finally {
					if (lProgressMonitor != null) 
						lProgressMonitor.close();
				}
			}
		});

		// handle "save" button
		iSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProgressMonitor lProgressMonitor = null; 
				try {
					getModel().doSave();
				} 

				// UNEXPECTED
				catch (Throwable t) {
					// log it for the programmer
					log4j.error( ExceptionUtil.describe(t) );
					
					// show to the user 
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(JpaObjectNavigatorBar.this), ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
				} 
				
				// FINALLY
				finally {
					if (lProgressMonitor != null) 
						lProgressMonitor.close();
				}
			}
		});

		// handle "search" button
		iSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JpaEntitySearchBuilder<T> lJpaEntitySearchBuilder = null;
				try {
					// do the search
					lJpaEntitySearchBuilder = JpaEntitySearchBuilder.obtainJpaEntitySearchBuilder(getModel().getEntityClass(), getSearchPrefix());
					T lEntity = lJpaEntitySearchBuilder.searchSingleDialog(iSearch, Internationalization.get().translate(JpaObjectNavigatorBar.this, "search"));

					// go to the found entity
					if (lEntity != null) {
						// A null result from the dialog skips both steps; otherwise an active
						// filter is ended first by passing null for both the list and the entity,
						// and then the model goes to the found entity.
						if (getModel().isFiltering()) 
							getModel().doFilter(null, null);
						getModel().doGoto(lEntity);
					}
				}

				// UNEXPECTED
				catch (Throwable t) {
					// log it for the programmer
					log4j.error( ExceptionUtil.describe(t) );
					
					// show to the user 
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(JpaObjectNavigatorBar.this), ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
				}

				// FINALLY
				finally {
					// Hand the builder back after use, also after an error; each obtain is paired with this return.
					if (lJpaEntitySearchBuilder != null)
						JpaEntitySearchBuilder.returnJpaEntitySearchBuilder(lJpaEntitySearchBuilder);
				}
			}
		});

		// handle "delete" button
		iDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProgressMonitor lProgressMonitor = null; 
				try {
					getModel().doDelete();
				} 

				// UNEXPECTED
				catch (Throwable t) {
					// log it for the programmer
					log4j.error( ExceptionUtil.describe(t) );
					
					// show to the user 
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(JpaObjectNavigatorBar.this), ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
				} 
				
				// FINALLY
				finally {
					if (lProgressMonitor != null) 
						lProgressMonitor.close();
				}
			}
		});

		// handle use of the Quick Search
		iQuickSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProgressMonitor lProgressMonitor = null; 
				try {
					// Empty text is ignored, so pressing Enter in a blank field does nothing. A
					// NoResultException from the model is reported as a translated not-found
					// message and, unlike other errors, is not logged; Java requires this narrower
					// catch to precede the Throwable catch.
					if (iQuickSearch.getText().length() > 0) 
						getModel().doQuickSearch(iQuickSearch.getText());
				} 
				
				// NOT FOUND
				catch (NoResultException t) {
					// show to the user 
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(JpaObjectNavigatorBar.this), Internationalization.get().translate(JpaObjectNavigatorModel.class, "NotFound"), "ERROR", JOptionPane.ERROR_MESSAGE);
				}
				
				// UNEXPECTED
				catch (Throwable t) {
					// log it for the programmer
					log4j.error( ExceptionUtil.describe(t) );
					
					// show to the user 
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(JpaObjectNavigatorBar.this), ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
				}
				
				// FINALLY
				finally {
					if (lProgressMonitor != null) 
						lProgressMonitor.close();
				} 
			}
		});

		// handle "first" button
		iFirst.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProgressMonitor lProgressMonitor = null; 
				try {
					// The navigation buttons follow the same shape: a single model call, with
					// failures logged and shown to the user.
					getModel().doFirst();
				} 

				// UNEXPECTED
				catch (Throwable t) {
					// log it for the programmer
					log4j.error( ExceptionUtil.describe(t) );
					
					// show to the user 
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(JpaObjectNavigatorBar.this), ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
				} 
				
				// FINALLY
				finally {
					if (lProgressMonitor != null) 
						lProgressMonitor.close();
				}
			}
		});

		// handle "previous" button
		iPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProgressMonitor lProgressMonitor = null; 
				try {
					getModel().doPrevious();
				} 

				// UNEXPECTED
				catch (Throwable t) {
					// log it for the programmer
					log4j.error( ExceptionUtil.describe(t) );
					
					// show to the user 
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(JpaObjectNavigatorBar.this), ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
				} 
				
				// FINALLY
				finally {
					if (lProgressMonitor != null) 
						lProgressMonitor.close();
				}
			}
		});

		// handle "next" button
		iNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProgressMonitor lProgressMonitor = null; 
				try {
					getModel().doNext();
				} 

				// UNEXPECTED
				catch (Throwable t) {
					// log it for the programmer
					log4j.error( ExceptionUtil.describe(t) );
					
					// show to the user 
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(JpaObjectNavigatorBar.this), ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
				} 
				
				// FINALLY
				finally {
					if (lProgressMonitor != null) 
						lProgressMonitor.close();
				}
			}
		});

		// handle "last" button
		iLast.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProgressMonitor lProgressMonitor = null; 
				try {
					getModel().doLast();
				} 

				// UNEXPECTED
				catch (Throwable t) {
					// log it for the programmer
					log4j.error( ExceptionUtil.describe(t) );
					
					// show to the user 
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(JpaObjectNavigatorBar.this), ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
				} 
				
				// FINALLY
				finally {
					if (lProgressMonitor != null) 
						lProgressMonitor.close();
				}
			}
		});

		// handle "filterslider" 
		iFilterSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				
				// get the Slider
				JSlider lJSlider = (JSlider)e.getSource();
				
				// react to a value change...
				if (!lJSlider.getValueIsAdjusting()) {
					// getValueIsAdjusting is false once a drag ends or for a programmatic change,
					// so dragging does not load each entity it passes. The 1-based slider value
					// becomes a 0-based index: value 1 goes to index 0, value 7 to index 6.
					int lIdx = lJSlider.getValue() - 1;
					getModel().doGoto(lIdx);
				}
			}
		});

		// handle "filterslidercancel" 
		iFilterSliderCancelImagebutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passing null for both the list and the entity ends filtering, the same call the
				// search button uses before going to an entity.
				getModel().doFilter(null, null);
			}
		});

		// handle "filter" button
		iFilterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JpaEntitySearchBuilder<T> lJpaEntitySearchBuilder = null;
				try {
					// filter
					lJpaEntitySearchBuilder = JpaEntitySearchBuilder.obtainJpaEntitySearchBuilder(getModel().getEntityClass(), getSearchPrefix());
					// The dialog fills this list with all matching entities and returns one
					// entity, which is handed to the model together with the list.
					List<T> lList = new ArrayList<>();
					T lEntity = lJpaEntitySearchBuilder.searchSingleDialog(iSearch, Internationalization.get().translate(JpaObjectNavigatorBar.this, "search"), lList);

					// apply the filter if anything was found
					if (lList.size() > 0) {
						// The model gets a new list holding the dialog's results rather than the
						// list the dialog filled. With no matches the filter button is deselected
						// and filtering is left as it was.
						getModel().doFilter(new ArrayList(lList), lEntity);
					}
					else {
						iFilterButton.setSelected(false);
					}
				}

				// UNEXPECTED
				catch (Throwable t) {
					// log it for the programmer
					log4j.error( ExceptionUtil.describe(t) );
					
					// show to the user 
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(JpaObjectNavigatorBar.this), ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
				} 

				// FINALLY
				finally {
					if (lJpaEntitySearchBuilder != null)
						JpaEntitySearchBuilder.returnJpaEntitySearchBuilder(lJpaEntitySearchBuilder);
				}
			}
		});

		// handle a filter that was selected in the dropdown...
		iPresetFiltersCombobox.addPropertyChangeListener("selectedItem", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// when latched, return immediately
				if (iIgnorePCELatchAtomicInteger.get() != 0) {
					return;
				}
				
				// set the filter
				String lWhereclause = iPresetFiltersCombobox.getSelectedKey();
				// The selected key is a where-clause string from the preset map; index 0 holds the
				// null-key prompt entry.
				getModel().setFilterViaWhereclause(lWhereclause);
				
				// reset (to the empty value) with the PCE latched
				try {
					// Returning the dropdown to the prompt entry fires this listener again;
					// raising the latch first turns that nested call into a no-op, and the finally
					// block lowers it even if the reset throws.
					iIgnorePCELatchAtomicInteger.incrementAndGet();
					iPresetFiltersCombobox.setSelectedIndex(0);
				}
				finally {
					iIgnorePCELatchAtomicInteger.decrementAndGet();
				}
			}
			
			// Declared after the method but initialized when the anonymous listener is created, so
			// it is ready before the first event.
			AtomicInteger iIgnorePCELatchAtomicInteger = new AtomicInteger(0);
		});

		// setup layout
		JpaToolBarLayout lLayout = new JpaToolBarLayout(JToolBar.HORIZONTAL);
		setLayout(lLayout);
		// The layout is also registered as a property change listener of the bar, so it hears the
		// bar's property changes.
		addPropertyChangeListener(lLayout);
		
		// add components
		addButtons();
	}

	protected JButton iNew = null;
	protected JButton iLoad = null;
	protected JButton iSave = null;
	protected JButton iDelete = null;
	protected JTextField<String> iQuickSearch = null;
	protected JButton iSearch = null;
	protected JPanel iFilterSliderPanel = null;
	protected JButton iFilterButton = null;
	protected JComboBoxMap<String, String> iPresetFiltersCombobox = null;
	protected ImageButton iFilterSliderCancelImagebutton = null;
	protected JSlider iFilterSlider = null;
	protected JButton iFirst = null;
	protected JButton iPrevious = null;
	protected JButton iNext = null;
	protected JButton iLast = null;
	
	/**
	 * Adds the controls in toolbar order; it is public and called by construct after the layout is
	 * set. Hidden controls are still added, since their visibility comes from permissionsChanged.
	 */
	public void addButtons() {
		add(iNew);
		add(iLoad);
		add(iSave);
		add(iDelete);
		add(iSearch);
		add(iQuickSearch);
		add(iFilterButton);
		add(iPresetFiltersCombobox);
		add(iFilterSliderPanel);
		add(iFirst);
		add(iPrevious);
		add(iNext);
		add(iLast);
	}		

	/**
	 * Protected so subclasses can choose other keys; runs once from construct, after all buttons
	 * exist.
	 */
	protected void setMnemonics() {
		iNew.setMnemonic(KeyEvent.VK_N);
		iLoad.setMnemonic(KeyEvent.VK_O);
		iSave.setMnemonic(KeyEvent.VK_S);
		iDelete.setMnemonic(KeyEvent.VK_DELETE);
		iSearch.setMnemonic(KeyEvent.VK_F);
		iFilterButton.setMnemonic(KeyEvent.VK_G);
		iFirst.setMnemonic(KeyEvent.VK_HOME);
		iPrevious.setMnemonic(KeyEvent.VK_PAGE_UP);
		iNext.setMnemonic(KeyEvent.VK_PAGE_DOWN);
		iLast.setMnemonic(KeyEvent.VK_END);
	}
	
	/** return the associated model */
	public JpaObjectNavigatorModel<T> getModel() {
		return iJpaObjectNavigatorModel;
	}

	/** associate a model with this bar */
	public void setModel(JpaObjectNavigatorModel<T> value) {
		// bookkeeping
		if (iJpaObjectNavigatorModel != null) {
			// Detaching from the old model first keeps the same three listener objects from being
			// registered twice or from reacting to a model the bar no longer shows. A null value
			// only detaches.
			iJpaObjectNavigatorModel.removeJpaObjectNavigatorListener(iJpaObjectNavigatorListener);
			iJpaObjectNavigatorModel.removePropertyChangeListener("filtering", iFilterPropertyChangeListener);
			iJpaObjectNavigatorModel.removePropertyChangeListener("presetFilters", iPresetFiltersPropertyChangeListener);
		}

		// set
		iJpaObjectNavigatorModel = value;

		// bookkeeping
		if (iJpaObjectNavigatorModel != null) {
			// Only the filtering and presetFilters properties are watched; everything else arrives
			// through the navigator listener. Setting the model does not refresh the controls by
			// itself; construct does that once, and afterwards the model's permissionsChanged
			// events do.
			iJpaObjectNavigatorModel.addJpaObjectNavigatorListener(iJpaObjectNavigatorListener);
			iJpaObjectNavigatorModel.addPropertyChangeListener("filtering", iFilterPropertyChangeListener);
			iJpaObjectNavigatorModel.addPropertyChangeListener("presetFilters", iPresetFiltersPropertyChangeListener);
		}
	}
	/**
	 * Starts null so the first setModel call from the constructor has nothing to detach.
	 */
	private JpaObjectNavigatorModel<T> iJpaObjectNavigatorModel = null;

	/** react to the fact that filtering is enabled/disabled */
	private PropertyChangeListener iFilterPropertyChangeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			
			// set the value of the slider to the right value
			if (getModel().isFiltering()) {
				// Runs for the model's filtering property and also directly from entityChanged
				// with a null event, which is harmless because the event is never read. The
				// model's 0-based filter index is shifted to the 1-based slider: index 4 shows as
				// 5.
				int lIdx = getModel().getFilterIndex() + 1;  
				// If this changes the slider value, the slider's change listener fires and calls
				// doGoto with that same index.
				iFilterSlider.setValue(lIdx);
				// The labels exist only after filterChanged has run once; until then only the
				// value and the tooltip are updated.
				if (iValueLabel != null) {
					iValueLabel.setText("" + iFilterSlider.getValue());
					Dictionary<Integer, JComponent> lDictionary = new Hashtable<Integer, JComponent>();
					lDictionary.put(new Integer(iFilterSlider.getMinimum()), iMinLabel);
					lDictionary.put(new Integer(iFilterSlider.getMaximum()), iMaxLabel);
					// The value label is put last, so when the value equals the minimum or maximum
					// its bold label replaces that end's label under the same key: for range 1..5
					// at value 1, key 1 maps to the value label.
					lDictionary.put(new Integer(iFilterSlider.getValue()), iValueLabel);
					iFilterSlider.setLabelTable(lDictionary);
				}
				iFilterSlider.setToolTipText("" + iFilterSlider.getValue());
			}
		}
	};

	/** React to the presetfilter */
	private PropertyChangeListener iPresetFiltersPropertyChangeListener = new PropertyChangeListener() {
		@SuppressWarnings("unchecked")
		public void propertyChange(PropertyChangeEvent evt) {
			// null must be first... so create a new map 
			Map<String, String> lPresetFilters = GenericsUtil.newLinearMap();
			// The null key holds the translated prompt and is inserted before the model's presets
			// so it sits at index 0, the entry the dropdown listener resets to.
			lPresetFilters.put(null, Internationalization.get().translate(JpaObjectNavigatorBar.this, "presetFilter"));
			// The new value is cast unchecked to a String map whose keys are where-clauses, which
			// the dropdown listener reads back through getSelectedKey.
			lPresetFilters.putAll((Map<String, String>)evt.getNewValue());  
			iPresetFiltersCombobox.setMap(lPresetFilters);
		}
	};

	/** react to the actions in this component */
	private JpaObjectNavigatorListener<T> iJpaObjectNavigatorListener = new JpaObjectNavigatorListener<T>();
	/**
	 * One instance of this listener is created in a field initializer and passed to every model
	 * the bar is attached to, so it exists before the constructor calls setModel; methods not
	 * overridden keep the default implementation's behaviour.
	 */
	private class JpaObjectNavigatorListener<T1> extends JpaObjectNavigatorModel.JpaObjectNavigatorListenerDefaultImpl<T1> {
		
		public boolean allowEntityChange() {
			// A null title makes the save-or-discard dialog show an empty title.
			return JpaObjectNavigatorBar.this.allowEntityChange(null);
		}
	
		public void entityChanged(JpaObjectNavigatorModel.EntityChangeEvent<T1> e) {
			
			// bookkeeping
			iQuickSearch.setText("");
			// Clears leftover quick-search text and resyncs the slider to the new entity's
			// position when filtering.
			iFilterPropertyChangeListener.propertyChange(null);
		}
		
		public boolean allowDelete(T1 e) {
			// require a confirmation
			return confirmDelete();
		}
	
		/** show, enable and disable the controls based on the model */
		public void permissionsChanged() {
			// get the model
			JpaObjectNavigatorModel<T> lModel = getModel();
			// Without a model it returns early, leaving every control visible and enabled as
			// created.
			if (lModel == null) return;
	
			// show
			iNew.setVisible(lModel.getAllowNew());
			iSave.setVisible(lModel.getAllowSave());
			iDelete.setVisible(lModel.getAllowDelete());
			iFirst.setVisible(lModel.getAllowNavigation());
			iPrevious.setVisible(lModel.getAllowNavigation());
			iNext.setVisible(lModel.getAllowNavigation());
			iLast.setVisible(lModel.getAllowNavigation());
			// Load is tied to the navigation permission rather than to one of its own, both for
			// visibility here and for enabling below.
			iLoad.setVisible(lModel.getAllowNavigation());
			iSearch.setVisible(lModel.getAllowSearch());
			iFilterButton.setVisible(lModel.getAllowSearch() && !lModel.isFiltering());
			// While filtering, the filter button and the preset dropdown give way to the slider
			// panel; the dropdown also needs at least one preset to be shown.
			iPresetFiltersCombobox.setVisible(iFilterButton.isVisible() && lModel.getPresetFilters() != null && lModel.getPresetFilters().size() > 0);
			iFilterSliderPanel.setVisible(lModel.isFiltering());
			iQuickSearch.setVisible(lModel.getAllowQuicksearch());
			
			// enable
			iNew.setEnabled(lModel.getEnableNew());
			iSave.setEnabled(lModel.getEnableSave());
			iDelete.setEnabled(lModel.getEnableDelete());
			iFirst.setEnabled(lModel.getEnableNavigation());
			iPrevious.setEnabled(lModel.getEnableNavigation());
			iNext.setEnabled(lModel.getEnableNavigation());
			iLast.setEnabled(lModel.getEnableNavigation());
			iLoad.setEnabled(lModel.getEnableNavigation());
			iSearch.setEnabled(lModel.getEnableSearch());
			iFilterButton.setEnabled(lModel.getEnableSearch());
			iPresetFiltersCombobox.setEnabled(lModel.getEnableSearch());
			// All filter controls, including the slider and its cancel button, follow the search
			// enable flag.
			iFilterSlider.setEnabled(lModel.getEnableSearch());
			iFilterSliderCancelImagebutton.setEnabled(lModel.getEnableSearch());
			iQuickSearch.setEnabled(lModel.getEnableQuicksearch());

			// react to the busy state
			handleBlocking();
			
			// if the model is not asynchronous, redraw synchronously as well
			if (!lModel.getAsync()) { 
				org.welrito.swing.SwingUtilities.paintImmediately(JpaObjectNavigatorBar.this);
			}
		}
	
		/** Enable/disable the search based on filtering */
		public void filterChanged(List<Object> filter) {
			// A null filter means filtering ended; any list, even an empty one, counts as active.
			boolean lFilterActive = filter != null;
			JpaObjectNavigatorModel<T> lModel = getModel();
			iFilterButton.setVisible(! lFilterActive);
			iPresetFiltersCombobox.setVisible(iFilterButton.isVisible() && lModel.getPresetFilters() != null && lModel.getPresetFilters().size() > 0);
			// The slider panel is shown exactly when the filter button is hidden.
			iFilterSliderPanel.setVisible(!iFilterButton.isVisible());
			if (lFilterActive) {
				iFilterSlider.setMinimum(1);
				// A filter of 7 entities gives a slider range of 1 to 7. Narrowing the range
				// clamps the current value, and if that changes it, the slider's change listener
				// calls doGoto.
				iFilterSlider.setMaximum(filter.size());
				org.welrito.swing.SwingUtilities.forceRefresh(iFilterSlider);
				// A throwaway plain Swing label supplies the default label font; slider labels use
				// it 2 points smaller, plain for the two ends and bold for the value.
				Font lFont = new javax.swing.JLabel().getFont();
				Font lLabelFont = lFont.deriveFont(lFont.getSize() - 2).deriveFont(Font.PLAIN);
				Font lValueFont = lFont.deriveFont(lFont.getSize() - 2).deriveFont(Font.BOLD);
				// New label objects are made each time a filter starts; the filtering property
				// listener reuses them to rebuild the table when the position moves.
				iMinLabel = new JLabel("" + iFilterSlider.getMinimum(), lLabelFont);
				iMaxLabel = new JLabel("" + iFilterSlider.getMaximum(), lLabelFont);
				iValueLabel = new JLabel("", lValueFont);
				iValueLabel.setText("" + iFilterSlider.getValue());
				Dictionary<Integer, JComponent> lDictionary = new Hashtable<Integer, JComponent>();
				lDictionary.put(new Integer(iFilterSlider.getMinimum()), iMinLabel);
				lDictionary.put(new Integer(iFilterSlider.getMaximum()), iMaxLabel);
				lDictionary.put(new Integer(iFilterSlider.getValue()), iValueLabel);
				iFilterSlider.setLabelTable(lDictionary);
			}
		}
	}
	/**
	 * Slider end and value labels, null until the first filter is applied.
	 */
	private JLabel iMinLabel = null;
	private JLabel iValueLabel = null;
	private JLabel iMaxLabel = null;
	
	/** set prefix used in search queries */
	public void setSearchPrefix(String value) {
		iSearchPrefix = value;
	}
	public String getSearchPrefix() {
		return iSearchPrefix;
	}
	/**
	 * Null until set; passed to each search builder that the search and filter buttons obtain.
	 */
	private String iSearchPrefix = null;
	
	// # SOME FACILITIES
	
	/** check if it is possible to change the entity */
	public boolean confirmEntityChangeOptionallySaving() {
		// Uses the translated confirm text as the dialog title.
		return confirmEntityChangeOptionallySaving(Internationalization.get().translate(this, "confirm"));
	}
	public boolean allowEntityChange(String title) {
		// Pending changes are tracked by EntityManagerChangeCount, not by the model; with none,
		// the change is allowed without asking.
		boolean lChanged =  EntityManagerChangeCount.hasPendingChanges();
		if (!lChanged) 
			return true;
		
		// If the user could not save anyway, no dialog is shown and the change goes ahead.
		if (!getModel().getAllowSave() || !getModel().getEnableSave()) 
			return true;
		
		// dialog
		return confirmEntityChangeOptionallySaving(title);
	}
		
	/** let the user confirm that he wants to change the entity */
	public boolean confirmEntityChangeOptionallySaving(String title) {
		// Three-way dialog showing the translated discard question followed by a short description
		// of the pending changes.
		int lAnswer = org.welrito.swing.JOptionPane.showYNCDialog(
			org.welrito.swing.SwingUtilities.findToplevelContainer(this),
			Internationalization.get().translate(this, "discard?") + "\n\n" + EntityManagerChangeCount.describePendingChangesSimple(),
			title != null ? title : ""
		);
		// No discards the changes and allows the change; Cancel blocks it; any other answer, such
		// as Yes, saves first and allows the change only when doSave reports success.
		if (lAnswer == JOptionPane.NO_OPTION)
			return true;
		if (lAnswer == JOptionPane.CANCEL_OPTION)
			return false;
		if (!getModel().doSave())
			return false;
		return true;
	}

	/** let the user confirm that he wants to delete */
	public boolean confirmDelete() {
		// True only when the user answers yes; any other answer refuses the delete.
		return org.welrito.swing.JOptionPane.showYNDialog(
			org.welrito.swing.SwingUtilities.findToplevelContainer(this),
				Internationalization.get().translate(this, "delete?"),
				Internationalization.get().translate(this, "delete"))
				== JOptionPane.YES_OPTION;
	}
	
	/** puts focus on the quicksearch, and looks for a specific id. Waits until the window cycle is complete */ 
	public void doQuickSearch(final String id) {
		
		// request focus for this bar
		requestFocus();
		
		// wait until the window cycle is complete, then trigger the search
		SwingUtilities.invokeLater(new Runnable() {
			// Runs later on the event thread, after pending events such as the focus request have
			// been handled.
			public void run() {
				// initialize the thread's entityManager
				EntityManager lEntityManager = EntityManagerFinder.find(JpaObjectNavigatorBar.this);
				// The quick search needs an entity manager bound to the current thread, so the one
				// EntityManagerFinder finds for this bar is associated for the duration of the run
				// and removed again in the finally block.
				EntityManagerFinderThread.associateWithCurrentThread(lEntityManager);
				try {
					// do it
					iQuickSearch.requestFocus();
					iQuickSearch.setText(id);
					// Setting the text and posting an action event triggers the quick-search
					// listener as if the user pressed Enter, reusing its empty check and error
					// dialogs.
					iQuickSearch.postActionEvent();
					Window lWindow = SwingUtilities.windowForComponent(JpaObjectNavigatorBar.this);
					// A bar that is not in a window yet has no window to raise.
					if (lWindow != null) {
						lWindow.toFront();
					}
				}
				finally {
					EntityManagerFinderThread.deassociateFromCurrentThread();
				}
			}
		});
	}
	
	/** return a component that reacts to the busy flag in the model. The component will be fogged while the model is busy */
	public JComponent addHandleBlocking(JComponent c) {
		// The returned wrapper, not c, must be placed in the UI; it is registered so
		// handleBlocking can fog it whenever permissionsChanged runs.
		FoggedGlasspane lFoggedGlasspane = new FoggedGlasspane(c);
		iFoggedGlasspanes.add(lFoggedGlasspane);
		return lFoggedGlasspane;
	}
	public JComponent removeHandleBlocking(JComponent c) {
		// Iterates a copy, so removing from the real list inside the loop is allowed. Matching is
		// by equals on the wrapped component; only the first match is removed and c is returned,
		// while null means c was never registered. The wrapper stays wherever it was placed in the
		// UI.
		List<FoggedGlasspane> lFoggedGlasspanes = new ArrayList<FoggedGlasspane>(iFoggedGlasspanes);
		for (FoggedGlasspane lFoggedGlasspane : lFoggedGlasspanes)
			if (lFoggedGlasspane.getWrappedComponent().equals(c)) {
				iFoggedGlasspanes.remove(lFoggedGlasspane);
				return c;
			}
		return null;
	}
	private List<FoggedGlasspane> iFoggedGlasspanes = GenericsUtil.newArrayList();
	private void handleBlocking() {
		for (FoggedGlasspane lFoggedGlasspane : iFoggedGlasspanes) {
			// Every wrapper gets the model's busy flag; the model is non-null here because the
			// only caller returns early without one.
			lFoggedGlasspane.setFogged(getModel().isBusy());
		}
	}
}
