package nl.knowledgeplaza.util;

import java.util.LinkedHashMap;

/**
 * A map that keeps its entries in insertion order; a null key is allowed.
 */
public class LinearMap<K, V> extends LinkedHashMap<K, V> {
	/**
	 * LinkedHashMap is Serializable; the fixed id keeps this class's serial form stable.
	 */
	private static final long serialVersionUID = 1L;
}
