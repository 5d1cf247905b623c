/*
 * Runs remote calls by reflection: it creates objects of a named class and invokes their methods,
 * using the argument values and type codes carried in an AROIData. Only a class with a @Remote
 * method, or one implementing IAROIListenable, may be created, and only @Remote methods may be
 * called by name. setListenerCall always targets setAROIRemoteListener. Results go back into the
 * same AROIData through setReturn, and createHeader builds the 4-byte prefix that carries a
 * command ID.
 */
package jp.co.evvorix.toto.tvf.aroi;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.evvorix.toto.tvf.data.Remote;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;

/**
 * リモートメソッドをするための伝達スクラス
 * <BR>Remote method calling AROI.
 *
 */
public class AROI {
	
	private static final Logger	logger	 = LoggerFactory.getLogger(AROI.class);
	
	//////////// Commands ///////////////
	
	//パケットにAROIのCommandID(Top4Byte)を付与する 
	//Add Commands ID(Top4Byte) into aroiByteData
	public static byte[] createHeader(short commandID) {
		// Only the first two bytes are filled, and bytes 2 and 3 stay zero. The ID is big-endian,
		// so 0x1234 becomes {0x12, 0x34, 0x00, 0x00}; the & 0xFF mask drops the sign-extended bits
		// of a negative short.
		byte[] header = new byte[4];
		
		header[0] = (byte) (commandID >>> 8 & 0xFF);
		header[1] = (byte) (commandID >>> 0 & 0xFF);
		
		return header;
	}
	
	////////////////////////////////////
	
	/**インスタンス作成<BR>Create Instance
	 */
	public static Object createInstance(AROIData aroiData) 
							throws  ClassNotFoundException,
									SecurityException,
									NoSuchMethodException,
									IllegalArgumentException,
									InstantiationException,
									IllegalAccessException,
									InvocationTargetException {
		
		logger.debug("CreateInstance, ClassName={}",aroiData.getClassName());
		
		Class<?>			cls			 	= null;
		Object				instance 		= null;
		Constructor<?>		constructor	 	= null;
		Class<?>[]			types		 	= null;

		// Class.forName(): loaded without running its static initializer until it is allowed
		cls = Class.forName(String.valueOf(aroiData.getClassName()), false, AROI.class.getClassLoader());
		// The check runs before any constructor, so a class that is not allowed is rejected before
		// it is instantiated.
		if (!isRemoteClass(cls)) {
			throw new SecurityException("Not a remote class: " + cls.getName());
		}
		
		Object[] args = aroiData.getArgs();
		if( args == null ) {
			// デフォルトコンストラクタの定義が必要
			instance = cls.newInstance();
		} else {
			// Types come from the type codes, not from the argument objects, so the codes must
			// name the constructor's exact parameter types.
			types = getTypes(aroiData);
			// Constructorの取得
			constructor = cls.getConstructor(types) ;
			// インスタンスの生成
			instance = constructor.newInstance(args);
		}
		return instance;
	}

	
	/**メソッドコール処理。<BR>Method call.
	 */
	public static void methodCall(Object obj, AROIData aroiData) 
							throws 	SecurityException,
									NoSuchMethodException,
									IllegalArgumentException,
									IllegalAccessException,
									InvocationTargetException {
		
		logger.debug("MethodCall, MethodName=" + aroiData.getMethodName());
		
		Method				method				= null;
		Class<?>			cls					= obj.getClass();
		Object				ret					= null;
		Class<?>[]			types				= null;		
		Object[] args = aroiData.getArgs();
		// With no args, types stays null, which getMethod treats as an empty parameter list, so
		// only a no-argument method matches.
		if (args != null) {
			types = getTypes(aroiData);
		}
		
		
		method = cls.getMethod(String.valueOf(aroiData.getMethodName()), types);
		// The check walks the object's runtime class, its superclasses and its interfaces, so
		// @Remote on any of those declarations allows the call.
		if (!isRemote(cls, method.getName(), method.getParameterTypes())) {
			throw new SecurityException("Not a remote method: " + method.getName());
		}
		ret = method.invoke(obj, args);
		
		// The declared return type is stored with the value so that it can be packed for the
		// caller. A void method yields null here.
		aroiData.setReturn(method.getReturnType(),ret);
	}
	
	
	public static void setListenerCall(Object obj, AROIData aroiData, AROIRemoteListener remoteListener) 
						throws 	SecurityException,
								NoSuchMethodException,
								IllegalArgumentException,
								IllegalAccessException,
								InvocationTargetException {
		
		logger.debug("setListenerCall");
		
		Method				method 	= null;
		Class<?>			cls		 	= obj.getClass();
		Object				ret	 	= null;
		
		// The method name is fixed, so the target must have a public setAROIRemoteListener taking
		// one AROIRemoteListener. The listener passed may be null.
		method = cls.getMethod("setAROIRemoteListener",  new Class<?>[] { AROIRemoteListener.class });
		ret = method.invoke(obj, remoteListener);
		
		aroiData.setReturn(method.getReturnType(),ret);
	}
	
	
	/**
	 * Whether a smartphone may create the class: it has a method marked @Remote, or it takes a
	 * remote listener.
	 */
	private static boolean isRemoteClass(Class<?> cls) {
		if (IAROIListenable.class.isAssignableFrom(cls)) {
			return true;
		}
		for (Method method : cls.getMethods()) {
			if (isRemote(cls, method.getName(), method.getParameterTypes())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether a smartphone may call the method: it is marked @Remote in the class, a superclass or
	 * an interface.
	 */
	private static boolean isRemote(Class<?> cls, String name, Class<?>[] types) {
		// Null ends the recursion, since an interface or Object has no superclass.
		if (cls == null) {
			return false;
		}
		try {
			if (cls.getMethod(name, types).isAnnotationPresent(Remote.class)) {
				return true;
			}
		} catch (NoSuchMethodException e) {
			// not declared here
		}
		for (Class<?> i : cls.getInterfaces()) {
			if (isRemote(i, name, types)) {
				return true;
			}
		}
		return isRemote(cls.getSuperclass(), name, types);
	}

	/**
	 * Returns null when there are no type codes. Otherwise it returns one Class per code, in
	 * argument order, each taken from Processor.
	 */
	public static Class<?>[] getTypes(AROIData aroiData) {
		int types[] = aroiData.getArgsType();
		Class<?>[] ret = null;
		if (types != null) {
			ret = new Class<?>[types.length];
			for (int i = 0; i < types.length; i++) {
			    
				ret[i] = Processor.getType(types[i]).getPrimitiveType();
			}
			return ret;
		}
		
		return ret;
	}

}
