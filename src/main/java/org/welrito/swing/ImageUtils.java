/*
 * Scales an image by drawing it, stretched, into a new image of the target size.
 */
package org.welrito.swing;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Image helpers.
 */
public class ImageUtils {

	/**
	 * A copy of the image scaled to the given size.
	 */
	public static BufferedImage resize(BufferedImage image, int width, int height) {
		// ARGB keeps any transparency of the source.
		BufferedImage lBufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D lGraphics2D = lBufferedImage.createGraphics();
		// Bilinear interpolation blends neighbouring source pixels, which gives a smoother scaled
		// result.
		lGraphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		lGraphics2D.drawImage(image, 0, 0, width, height, null);
		lGraphics2D.dispose();
		return lBufferedImage;
	}
}
