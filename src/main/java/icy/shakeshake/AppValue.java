/*
 * Constants shared across the app: string keys, numeric sound codes 1 to 5 such as the drum code
 * AjustAccelerate sends as the index extra, yes and no markers, and a save path.
 */
package icy.shakeshake;

public final class AppValue {
	// 首次运行的标志
	public final static String FirstRunSetting = "firstrun";
	// 声音
	public final static int SoundPiano = 1; // 钢琴
	public final static int SoundDrum = 2; // 架子鼓
	public final static int SoundGanggu = 3; // 钢鼓
	public final static int SoundTante = 4; // 铁管
	public final static int SoundZhongguan = 5; // 中管
	
	//记录次数，分别为yes和no
	public final static String PicRecordSetting = "picnumsetting";
	public final static String PicNum = "picnum";
	public final static String PicNumYes = "yes";
	public final static String PicNumNo = "no";
	
	// 梦界面的背景
	public final static String BgPicSetting = "bgpicsetting";
	public final static String BgPicPath = "bgpicpath";
	// 数据记录总时间
	public final static String RunTime = "runtime";
	
	/**
	 * Begins and ends with a slash, so a file name can be appended directly.
	 */
	public final static String PicSavePath = "/screamingbedfile/record/";
	
}
