package org.welrito.swing;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * Icon helpers.
 */
public class IconUtils {

	/**
	 * The icon painted into an image of its own size.
	 */
	public static BufferedImage createBufferedImage(Icon icon) {
		// ARGB keeps the icon's transparency. An icon with zero width or height makes this
		// constructor throw IllegalArgumentException.
		BufferedImage lBufferedImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D lGraphics2D = lBufferedImage.createGraphics();
		icon.paintIcon(null, lGraphics2D, 0, 0);
		lGraphics2D.dispose();
		return lBufferedImage;
	}
}
