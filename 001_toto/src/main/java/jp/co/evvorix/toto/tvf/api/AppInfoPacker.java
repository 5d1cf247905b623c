/*
 * Converts AppInfo, AppUpdateInfo and string lists to and from byte arrays. Every public method
 * hands its argument to a native method in the serializer library, with no checks of its own. The
 * library is loaded in the static initializer, so if it cannot be loaded, the class fails to
 * initialise on first use.
 */
package jp.co.evvorix.toto.tvf.api;

import java.util.ArrayList;

public class AppInfoPacker {

	static {
		System.loadLibrary("serializer");
	}

	// get Byte[]
	static private native byte[] appInfoPack(AppInfo info);
	
	static private native byte[] appUpdateInfoPack(AppUpdateInfo info);

	// make object
	static private native AppInfo appInfoUnpack(byte[] data);
	
	static private native AppUpdateInfo appUpdateInfoUnpack(byte[] data);
	
	static private native byte[] appListPack(ArrayList<String>list);
	
	static private native ArrayList<String> appListUnpack(byte[] data);


	static public byte[] pack(AppInfo info) {
		return appInfoPack(info);
	}
	
	static public byte[] pack(AppUpdateInfo info) {
		return appUpdateInfoPack(info);
	}

	static public AppInfo unpack(byte[] data) {
		return appInfoUnpack(data);
	}
	
	/**
	 * This is named apart from unpack because Java cannot overload unpack(byte[]) by return type
	 * alone.
	 */
	static public AppUpdateInfo unpackAppUpdateInfo(byte[] data) {
		return appUpdateInfoUnpack(data);
	}
	
	public static byte[] packList(ArrayList<String> list) {
		return appListPack(list);
	}
	
	public static ArrayList<String> unpackList(byte[] data) {
		return appListUnpack(data);
	}
}
