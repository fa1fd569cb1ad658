package model;

import java.util.HashMap;
import java.util.Map;

/**
 * Blocks by name, as a rule file holds them.
 */
public final class Config {
	/**
	 * Renames block names of a file to the names a config uses; a name absent here keeps its own,
	 * and a name mapped to null makes the file unusable.
	 */
	public static final HashMap<String, String> KEYS = new HashMap<>();

	/**
	 * Keyed by the renamed names, for example "alpha" for "a", while "b" keeps its own name.
	 */
	public final Map<String, Block> blocks;

	public Config(Map<String, Block> blocks) {
		this.blocks = blocks;
	}
}
