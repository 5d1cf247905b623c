package jp.co.evvorix.toto.tvp;

public class TVObjectLoader {
	
	/**
	 * Each call returns a new ten-slot array. Every slot other than 3 and 4 is null.
	 */
	public static Object[] getObjects() {
		// Objects are looked up by slot; only slots 3 and 4 are provided here.
		Object[] objs = new Object[10];
		objs[3] = TVServiceBindingManager.getInstance();
		objs[4] = TVPlatformManagerImpl.getInstance();
		return objs;
	}

}
