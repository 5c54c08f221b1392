package org.welrito.swing;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The library's icons, loaded from the resources beside this class: icons/menu/NAME.png and
 * icons/desktop/NAME.png. The art is a blank placeholder.
 */
public class IconSet {

	public enum Type { MENU, DESKTOP }

	/**
	 * The icon of that name and type, or null when there is none.
	 */
	public static ImageIcon get(String name, Type type) {
		// The path is relative to this class's package: MENU and "save" give icons/menu/save.png.
		URL lURL = IconSet.class.getResource("icons/" + type.name().toLowerCase() + "/" + name + ".png");
		return lURL == null ? null : new ImageIcon(lURL);
	}
}
