package jp.co.evvorix.toto.tvp.api;

/**
 * Keys only: each string is the stored property name, so changing one stops reads of values saved
 * under the old key. Status keys come first, then setting keys.
 */
public interface TVProperty {
	// ステータス項目
	/** SA情報のSKID */
	String KEY_TVM_INFO_SKID = "tvm.info.skid";
	/** SA情報のSKNAME */
	String KEY_TVM_INFO_SKNAME = "tvm.info.skname";
	/** 製造番号 */
	String KEY_PRODUCT_SERIALNO = "product.serialno";
	/** STB ID */
	String KEY_PRODUCT_STBID = "product.stbid";
	/** 技適マーク情報 (T) */
	String KEY_PRODUCT_GITEKI_T = "product.giteki_t";
	/** 技適マーク情報 (R1) */
	String KEY_PRODUCT_GITEKI_R1 = "product.giteki_r1";
	/** 技適マーク情報 (R2) */
	String KEY_PRODUCT_GITEKI_R2 = "product.giteki_r2";
	/** 技適マーク情報 (R3) */
	String KEY_PRODUCT_GITEKI_R3 = "product.giteki_r3";
	
	/** FWバージョン */
	String KEY_SYSTEM_FW_VERSION = "system.fwversion";

	/** HDMI_CEC */
	String KEY_DEVICE_HDMI_CEC = "device.hdmi.cec";
	
	/** システムの画面消灯設定 */
	String KEY_SYSTEM_SCREEN_OFF_TIMEOUT = "system.screen_off_timeout";

	// 設定項目
	/** NTPサーバ */
	String KEY_SYSTEM_NTP_SERVIER = "system.ntp.server";

	/** DMPモジュールの有効化 */
	String KEY_DLNA_DMP_ENABLE = "dlna.dmp.enable";
	/** DMRモジュールの有効化 */
	String KEY_DLNA_DMR_ENABLE = "dlna.dmr.enable";

	/** 起動時のパッケージ名称 */
	String KEY_AUTORUN_PACKAGE = "tvm.autorun.package";

	/** TR069 の有効化 */
	String KEY_TR069_ENABLE = "system.cwmp.enable";
	
	/** TR069 URL */
	String KEY_TR069_URL = "system.cwmp.url";
	
	/** Activation */
	String KEY_ACTIVATION_ENABLE = "sgate.activation.enable";
}
