package org.welrito.swing;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button that shows only its image: no border, no background.
 */
public class ImageButton extends JButton {
	private static final long serialVersionUID = 1L;

	public ImageButton(BufferedImage image) {
		super(new ImageIcon(image));
		setBorder(javax.swing.BorderFactory.createEmptyBorder()); // sized as the image: no border insets, no margin
		// With no content area, focus ring or opaqueness, only the image is painted, so its
		// transparent parts show the parent.
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setOpaque(false);
	}
}
