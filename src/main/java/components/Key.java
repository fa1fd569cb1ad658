package components;

/**
 * Names a component in a container.
 */
public interface Key {
}
