package icy.shakeshake;

/**
 * 客户的音色选择和声音选择
 * 
 */
public class PublicPara {

	/**
	 * The fields are not final; reassigning one changes the key for every later reader.
	 */
	public static String YINSE = "yinse";
	public static String INSTRUNAME = "instruname";
	public static String LEVEL = "level";
	public static String CHANGE_SCREENCOLOR_ACTION = "changescreencoloraction";
}
