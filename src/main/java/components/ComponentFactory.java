package components;

/**
 * Builds a component from the container it is registered in.
 */
public interface ComponentFactory {
	/**
	 * May return a new object on each call or the same object each time.
	 */
	Object create(Container container);
}
