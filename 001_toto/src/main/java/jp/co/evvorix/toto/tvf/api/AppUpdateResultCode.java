/*
 * Integer result codes for app updates. 0 means success, and failures are grouped by tens: general
 * from 100, HTTP from 110, current-version lookup from 120, download from 130, install from 140,
 * and UINS at 150.
 */
package jp.co.evvorix.toto.tvf.api;

public interface AppUpdateResultCode {
	// ／＼／＼／＼／＼／＼／＼／＼／＼／＼／＼／
	// アプリアップデート時エラーコード
	// ／＼／＼／＼／＼／＼／＼／＼／＼／＼／＼／

	public static final int APPU_SUCCESS									= 0;

	/**
	 * The codes are plain ints, so a code's group is its tens digit. For example, 113 / 10 = 11
	 * marks an HTTP code.
	 */
	public static final int APPU_ERR_UNKNOWN								= 100;
	public static final int APPU_ERR_PARSE_APPUPDATEINFO					= 101;
	public static final int APPU_ERR_SAVE_APPUPDATEINFO					= 102;
	public static final int APPU_ERR_MALFORMED_URL							= 103;
	public static final int APPU_ERR_ALREADY_INSTALLED						= 104;
	public static final int APPU_ERR_CANCEL									= 105;
	public static final int APPU_ERR_INVALID_ARGUMENT						= 106;


	public static final int APPU_ERR_HTTP_IO								= 110;
	public static final int APPU_ERR_HTTP_CLIENT_PROTOCOL					= 111;
	public static final int APPU_ERR_HTTP_RESPONSE							= 112;
	public static final int APPU_ERR_HTTP_CONNECT_TIMEOUT					= 113;
	public static final int APPU_ERR_HTTP_READ_TIMEOUT						= 114;

	public static final int APPU_ERR_SYS_GET_CUR_VERSION					= 120;
	public static final int APPU_ERR_SYS_PARSE_CUR_VERSION					= 121;

	public static final int APPU_ERR_DL_INSUFFICIENT_STORAGE				= 130;
	public static final int APPU_ERR_DL_HASH_MISMATCH						= 131;
	public static final int APPU_ERR_DL_SAVE_APPPACKAGE						= 132;
	public static final int APPU_ERR_DL_ALREADY_RUNNING						= 133;
	public static final int APPU_ERR_DL_PACKAGE_NOT_FOUND					= 134;


	public static final int APPU_ERR_INS_UNKNOWN							= 140;
	public static final int APPU_ERR_INS_ISNSUFFICIENT_STORAGE				= 141;


	/**
	 * One value stands for every UINS failure, so the code alone cannot tell those cases apart.
	 */
	public static final int APPU_ERR_UINS									= 150;	// UINS　各機能エラー
}
