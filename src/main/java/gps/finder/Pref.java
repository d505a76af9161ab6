/*
 * Holds one shared static string, null until assigned.
 */
package gps.finder;

public class Pref {
	public static String save = null;
}
