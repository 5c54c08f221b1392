package org.welrito.swing;

import java.awt.event.MouseAdapter;

/**
 * A MouseAdapter to subclass.
 */
public abstract class AbstractMouseAdapter extends MouseAdapter {
}
