/*
 * Gives static access to two shared objects in the TVObjectLoader array by fixed index: slot 4 is
 * cast to TVPlatformManager and slot 3 to LifeCycleControl.
 */
package jp.co.evvorix.toto.tvp.api;

import jp.co.evvorix.toto.tvp.LifeCycleControl;
import jp.co.evvorix.toto.tvp.TVObjectLoader;

public class TVPlatform {

	/**
	 * バージョン情報
	 */
	public static final String VERSION_NAME = "0.2.0";
	public static final int VERSION_CODE = 2;

	/**
	 * TVFLibraryを操作するためのManagerを取得する。
	 * 
	 * @return TVFLibraryのManagerを返す。
	 */
	public static TVPlatformManager getManager() {
		// TVObjectLoaderが保持するオブジェクト配列の4番目がManager
		return (TVPlatformManager) TVObjectLoader.getObjects()[4];
	}
	
	public static LifeCycleControl getLifeCycleControl() {
		return (LifeCycleControl) TVObjectLoader.getObjects()[3];
	}
}
