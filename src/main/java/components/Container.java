package components;

/**
 * Holds registered components.
 */
public interface Container {
}
