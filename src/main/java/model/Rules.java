package model;

import java.io.File;

public final class Rules {
	private Rules() {
	}

	/**
	 * A rule whose file is named from its prefix and suffix, fetched from its URL when it has one.
	 * It is handed its Config and file once both are there.
	 */
	public static final class Rule {
		public final String prefix;
		public final String suffix;
		/**
		 * May be null, which means nothing is downloaded. The file is still named from prefix and
		 * suffix.
		 */
		public final String url;
		/**
		 * Volatile, so a thread waiting for file sees these fields set without locks.
		 */
		public volatile Config config;
		public volatile File file;

		public Rule(String prefix, String suffix, String url) {
			this.prefix = prefix;
			this.suffix = suffix;
			this.url = url;
		}
	}
}
