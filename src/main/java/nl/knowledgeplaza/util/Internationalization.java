package nl.knowledgeplaza.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts for the user, from the properties bundle named after a class (for example
 * org/welrito/swing/jpa/JpaObjectNavigatorBar.properties) or after one of its superclasses.
 */
public class Internationalization {

	/** the one instance */
	public static Internationalization get() {
		return cInternationalization;
	}
	private static final Internationalization cInternationalization = new Internationalization();

	/**
	 * The text of the key in the bundle of the object's class (the object is a Class or an instance),
	 * looking in the superclasses' bundles when that has none; an unknown key gives the key itself.
	 */
	public String translate(Object object, String key) {
		// A Class passed in is used as is, so static code can pass its class instead of an
		// instance.
		Class<?> lClass = (object instanceof Class) ? (Class<?>)object : object.getClass();
		for (; lClass != null; lClass = lClass.getSuperclass()) {
			try {
				// Looked up by the fully qualified class name, so the properties file sits in the
				// class's package path.
				ResourceBundle lResourceBundle = ResourceBundle.getBundle(lClass.getName());
				if (lResourceBundle.containsKey(key)) 
					return lResourceBundle.getString(key);
			}
			catch (MissingResourceException e) {
				// no bundle for this class, try the superclass
			}
		}
		// An unknown key comes back as the key itself rather than null or an exception.
		return key;
	}
}
