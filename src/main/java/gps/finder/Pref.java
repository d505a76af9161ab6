package gps.finder;

public class Pref extends Object {
	/**
	 * Static, so one value is shared process-wide; null until assigned.
	 */
	public static String save = null;
}
