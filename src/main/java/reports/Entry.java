package reports;

/**
 * A report entry written as "key=value"; a name without '=' has no value.
 */
public final class Entry {
	public final String tag = "Report";
	public final String key;
	public final String value;

	public Entry(String name) {
		// Splits at the first '=' only. Example: "a=b=c" gives key "a" and value "b=c".
		int split = name.indexOf('=');
		key = split < 0 ? name : name.substring(0, split);
		value = split < 0 ? null : name.substring(split + 1);
	}

	@Override
	public String toString() {
		// A name without '=' prints as "key: null".
		return key + ": " + value;
	}
}
