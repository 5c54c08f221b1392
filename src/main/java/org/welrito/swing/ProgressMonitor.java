package org.welrito.swing;

import java.awt.Component;

/**
 * A progress monitor with a single bar.
 */
public class ProgressMonitor extends ProgressMonitorMulti {

	public ProgressMonitor(Component parentComponent, String message) {
		super(parentComponent, message, 1);
	}
}
