package nl.knowledgeplaza.util;

/**
 * A plain holder of a value, for example to pass a value out of an anonymous class.
 */
public class StrongReference<T> {

	public StrongReference(T value) {
		iValue = value;
	}

	public T get() {
		return iValue;
	}

	public void set(T value) {
		iValue = value;
	}
	/**
	 * There is no synchronization; share it between threads only when their order is otherwise
	 * assured.
	 */
	private T iValue = null;
}
