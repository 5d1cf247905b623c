/*
 * Integer result codes, with 0 for success and every error negative. Errors are grouped by range:
 * -1000s general, -1100s I/O and communication, -1200s activation, and -2000s format and
 * permission.
 */
package jp.co.evvorix.toto.tvm.api;

public interface AIDLResult {
	// basic results
	public static final int OK = 0;
	public static final int ERR_UNKNOWN = -1000;
	public static final int ERR_CONTROL_LOCKED = -1001;
	
	/**
	 * Within a group, the round value is the general error and the next value narrows it: -1100 is
	 * any I/O error and -1101 a missing file.
	 */
	public static final int ERR_IO = -1100;
	public static final int ERR_IO_FILE_NOT_FOUND = -1101;
	
	public static final int ERR_COMMUNICATION = -1110;
	public static final int ERR_COMMUNICATION_TIMEOUT = -1111;
	
	// activation manager errors
	public static final int ERR_ACTIVATION_FAILED = -1201;
	/**
	 * Activation codes begin at -1201, since this group has no -1200 general value.
	 */
	public static final int ERR_ACTIVATION_NOREGIST = -1202;
	public static final int ERR_ACTIVATION_DISCON = -1203;
	public static final int ERR_ACTIVATION_REDUCED = -1204;
	public static final int ERR_ACTIVATION_NOTYET = -1205;
	public static final int ERR_ACTIVATION_DISABLE = -1206;
	public static final int ERR_ACTIVATION_RETRY = -1207;
	public static final int ERR_ACTIVATION_EXPIRED = -1208;
	public static final int ERR_ACTIVATION_PARSE = -1209;
	
	// error from AIDL
	public static final int ERR_ILLEGAL_FORMAT = -2001;
	
	// permission errors
	public static final int ERR_PERMISSION = -2010;
}
