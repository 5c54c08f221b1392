package nl.knowledgeplaza.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collections with the type parameters inferred from the assignment.
 */
public class GenericsUtil {

	/**
	 * Lets a caller write List<Foo> l = newArrayList() without repeating the type arguments.
	 */
	public static <T> ArrayList<T> newArrayList() {
		return new ArrayList<T>();
	}

	public static <K, V> HashMap<K, V> newHashMap() {
		return new HashMap<K, V>();
	}

	public static <K, V> LinearMap<K, V> newLinearMap() {
		return new LinearMap<K, V>();
	}
}
