package bralaRio;

/** Converts between the names users see and the class and depiction names they stand for. */
public final class NameUtils {

	private NameUtils() {}

	/** A display name as a class name: each blank becomes an underscore. */
	public static String encode(String displayName) {
		return displayName.replace(' ', '_');
	}

	/** A class name as a display name: each underscore becomes a blank. */
	public static String decode(String name) {
		return name.replace('_', ' ');
	}
}
