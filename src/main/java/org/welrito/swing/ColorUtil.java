package org.welrito.swing;

import java.awt.Color;

/**
 * Color helpers.
 */
public class ColorUtil {

	/**
	 * A slightly different color: darker for a light color, brighter for a dark one.
	 * The factor is the part of the way to black (or white), e.g. 0.05 is 5%.
	 */
	public static Color brighterOrDarker(Color color, double factor) {
		// Perceived brightness with weights 0.299, 0.587 and 0.114. White gives 255, so it counts
		// as light and gets darker.
		boolean lLight = (color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114) / 1000 >= 128;
		return new Color(shift(color.getRed(), factor, lLight), shift(color.getGreen(), factor, lLight), shift(color.getBlue(), factor, lLight), color.getAlpha());
	}
	private static int shift(int value, double factor, boolean darker) {
		// With factor 0.05, 200 darkens to 190, and 40 brightens to 40 + 215 * 0.05, rounded to
		// 51.
		return (int)Math.round(darker ? value * (1.0 - factor) : value + (255 - value) * factor);
	}
}
