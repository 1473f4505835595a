/*
 * Groups four public static string names, three keys and one action, in one place for lookup.
 */
package icy.shakeshake.settings;

/**
 * 客户的音色选择和声音选择
 * 
 */
public class ExtraKeys {

	public static String KEY_SOUND_TYPE = "yinse";
	public static String KEY_INSTRUMENT_NAME = "instruname";
	public static String KEY_SHAKE_VALUE = "level";
	/**
	 * Named as an action rather than a key, unlike the three names above it.
	 */
	public static String ACTION_SHAKE = "changescreencoloraction";
}
