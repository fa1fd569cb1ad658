package model;

/**
 * An array of floats with a shape; it holds as many values as the shape's dimensions multiply to.
 */
public final class Block {
	public final int[] shape;
	public final float[] values;

	public Block(int[] shape) {
		this.shape = shape;
		// Example: shape [2, 3] holds 6 floats, an empty shape holds 1, and a zero dimension holds
		// none.
		int size = 1;
		for (int dimension : shape) {
			size *= dimension;
		}
		values = new float[size];
	}
}
