/*
 * Converts remote call messages between Java objects and bytes through native routines in the
 * serializer library. A caller fills an instance with a message kind, object and listener ids,
 * class and method names, typed arguments and a typed return. pack flattens the instance into a
 * nine-slot Object array for the native packer, and unpack rebuilds an instance from the nine
 * slots the native unpacker returns. Type codes for plain values come from Processor, and
 * createMsg uses those codes to decide which values to wrap.
 */
package jp.co.evvorix.toto.tvf.aroi;

public class AROIData {
	static {
		System.loadLibrary("serializer");
	}
	private native static byte[] AROIPack(Object[] msg);
	private native static  Object[] AROIUnpack(byte[] data);
	private native static  Object[] AROIUnpackWithSize(byte[] data,int srcPos,int length);

	/**
	 * Message kinds, sent in slot 0.
	 */
	public static final int TYPE_CREATE_INSTANCE = 0;
	public static final int TYPE_DELETE_INSTANCE = 1;
	public static final int TYPE_SYNC_CALL = 2;
	public static final int TYPE_ASYNC_CALL = 3;
	public static final int TYPE_RETURN = 4;
	public static final int TYPE_RVIEW = 5;
	public static final int TYPE_SET_LISTENER = 6;
	public static final int TYPE_CLEAR_LISTENER = 7;
	public static final int TYPE_ASYNC_LISTER_CALL = 8;

	/**
	 * Value type codes for argsType and retType; createMsg wraps only the eight scalar kinds and
	 * swaps CONTEXT arguments for a fixed string.
	 */
	public static final int VOID = 0;
	public static final int BYTE = 1;
	public static final int BYTE_ARRAY = 2;
	public static final int SHORT = 3;
	public static final int SHORT_ARRAY = 4;
	public static final int INT = 5;
	public static final int INT_ARRAY = 6;
	public static final int LONG = 7;
	public static final int LONG_ARRAY = 8;
	public static final int FLOAT = 9;
	public static final int FLOAT_ARRAY = 10;
	public static final int DOUBLE = 11;
	public static final int DOUBLE_ARRAY = 12;
	public static final int CHAR = 13;
	public static final int CHAR_ARRAY = 14;
	public static final int BOOLEAN = 15;
	public static final int BOOLEAN_ARRAY = 16;
	public static final int STRING = 17;
	public static final int STRING_ARRAY = 18;
	public static final int CONTEXT = 19;

	/**
	 * No case in createMsg matches codes 20 to 30, so their values reach the packer unchanged.
	 */
	public static final int BYTE_ARRAY_NULL = 20;
	public static final int SHORT_ARRAY_NULL = 21;
	public static final int INT_ARRAY_NULL = 22;
	public static final int LONG_ARRAY_NULL = 23;
	public static final int FLOAT_ARRAY_NULL = 24;
	public static final int DOUBLE_ARRAY_NULL = 25;
	public static final int CHAR_ARRAY_NULL = 26;
	public static final int BOOLEAN_ARRAY_NULL = 27;
	public static final int STRING_NULL = 28;
	public static final int STRING_ARRAY_NULL = 29;
	public static final int CONTEXT_NULL = 30;
	
	/**
	 * A value of -1 or null means not set, and pack sends it as is.
	 */
	private int dataType = -1;
	private short objID = -1;
	private int listenerID = -1;
	private String className = null;
	private String methodName = null;
	private int[] argsType = null;
	private Object[] args = null;
	private int retType = -1;
	private Object ret = null;

	public AROIData() {
		dataType = -1; 
		objID = -1;
		listenerID = -1;
		className = null;
		methodName = null;
		argsType = null;
		args = null;
		retType = -1;
		ret = null;
	}

	public static byte[] pack(AROIData aroi) {
		return AROIData.AROIPack(AROIData.createMsg(aroi));
	}

	/**
	 * Returns null when the native result is null or does not hold exactly nine slots.
	 */
	public static AROIData unpack(byte[] data) {
		return AROIData.convertMsg(AROIUnpack(data));
	}
	public static AROIData unpack(byte[] data,int srcPos,int length) {
		return AROIData.convertMsg(AROIUnpackWithSize(data, srcPos, length));
	}

	public void setDataType(int type) {
		this.dataType = type;
	}

	public int getDataType() {
		return this.dataType;
	}

	public void setObjectID(short id) {
		this.objID = id;
	}

	public short getObjectID() {
		return this.objID;
	}

	public void setListenerID(int id) {
		this.listenerID = id;
	}

	public int getListenerID() {
		return this.listenerID;
	}
	
	public void setClassName(String name) {
		this.className = name;
	}

	public String getClassName() {
		return this.className;
	}
	
	public void setMethodName(String name) {
		this.methodName = name;
	}

	public String getMethodName() {
		return this.methodName;
	}

	/**
	 * With a null array, argsType keeps its old value and only args becomes null; otherwise each
	 * element gets one code from Processor, in the same order.
	 */
	public void setArgs(Object[] obj){
		if(null!=obj){
			this.argsType = new int[obj.length];
			for(int i=0;i<obj.length;i++){
				this.argsType[i] = Processor.getObject(obj[i]).getType();
			}
		}
		this.args = obj;
	}
	
	/**
	 * obj must not be null; the element at contextArg is tagged CONTEXT and replaced in the
	 * caller's array by its class name, and an index outside the array tags nothing.
	 */
	public void setArgs(int contextArg, Object[] obj){
		this.argsType = new int[obj.length];
		for(int i=0;i<obj.length;i++){
			if(i == contextArg) {
				this.argsType[i] = CONTEXT;
				obj[i] = new String(obj[i].getClass().getName());
			}else{
				this.argsType[i] = Processor.getObject(obj[i]).getType();
			}
		}
		this.args = obj;
	}

	/**
	 * Stores both arrays as given without checking that their lengths match; convertMsg restores
	 * decoded data this way.
	 */
	public void setArgs(int[] type, Object[] obj){
		this.argsType = type;
		this.args = obj;
	}
	
	public int[] getArgsType(){
		return this.argsType;
	}

	public Object[] getArgs() {
		return this.args;
	}

	public void setReturn(Object obj){
		this.retType = Processor.getObject(obj).getType();
		this.ret = obj;
	}
	
	/**
	 * The declared class, not the value, decides the code: Processor.valueOfNull for a null value,
	 * Processor.valueOf otherwise.
	 */
	public void setReturn(Class<?> cls,Object obj){
		if(obj==null) {
			this.retType = Processor.valueOfNull(cls).getType();
		}else{
			this.retType = Processor.valueOf(cls).getType();
		}
		this.ret = obj;
	}

	public int getReturnType(){
		return this.retType;
	}
	
	public Object getReturn(){
		return this.ret;
	}

	// Boxed primitives are wrapped in one-element arrays for the native packer
	private static Object[] createMsg(AROIData aroi) {
		// Slots: 0 dataType, 1 objID, 2 className, 3 methodName, 4 argsType, 5 args, 6 retType, 7
		// return, 8 listenerID; convertMsg reads the same positions.
		Object[] msg = new Object[9];
		msg[0] = new int[]{aroi.getDataType()};
		msg[1] = new short[]{aroi.getObjectID()};

		msg[2] = aroi.getClassName();
		msg[3] = aroi.getMethodName();
		msg[4] = aroi.getArgsType();
		// A copy of args, so packing leaves the caller's arguments as they are and can run again.
		Object[] msg5 = (aroi.getArgs() == null) ? null : aroi.getArgs().clone();
		// Example: args {7, "x"} with codes {INT, STRING} become {new int[]{7}, "x"}; a CONTEXT
		// slot gets the fixed text, which drops the class name that setArgs stored.
		if(aroi.getArgsType()!=null){
			for(int i=0;i<aroi.getArgsType().length;i++){
				switch(aroi.getArgsType()[i]){
				case CONTEXT:
					msg5[i] = new String("Context.class");
				break;
				case BOOLEAN:
					msg5[i] = new boolean[]{(Boolean)msg5[i]};
				break;
				case BYTE:
					msg5[i] = new byte[]{(Byte)msg5[i]};
				break;
				case CHAR:
					msg5[i] = new char[]{(Character)msg5[i]};
				break;
				case DOUBLE:
					msg5[i] = new double[]{(Double)msg5[i]};
				break;
				case FLOAT:
					msg5[i] = new float[]{(Float)msg5[i]};
				break;
				case INT:
					msg5[i] = new int[]{(Integer)msg5[i]};
				break;
				case LONG:
					msg5[i] = new long[]{(Long)msg5[i]};
				break;
				case SHORT:
					msg5[i] = new short[]{(Short)msg5[i]};
				break;
				}
			}
		}
		msg[5] = msg5;
		msg[6] = new int[]{aroi.getReturnType()};
		Object msg7 = aroi.getReturn();
		// A retType of -1 or any non-scalar code leaves the return value as it is.
		switch(aroi.getReturnType()){
		case BOOLEAN:
			msg7 = new boolean[]{(Boolean)msg7};
		break;
		case BYTE:
			msg7 = new byte[]{(Byte)msg7};
		break;
		case CHAR:
			msg7 = new char[]{(Character)msg7};
		break;
		case DOUBLE:
			msg7 = new double[]{(Double)msg7};
		break;
		case FLOAT:
			msg7 = new float[]{(Float)msg7};
		break;
		case INT:
			msg7 = new int[]{(Integer)msg7};
		break;
		case LONG:
			msg7 = new long[]{(Long)msg7};
		break;
		case SHORT:
			msg7 = new short[]{(Short)msg7};
		break;
		}
		msg[7] = msg7;
		msg[8] = new int[]{aroi.getListenerID()};
		return msg;
	}
	
	private static AROIData convertMsg(Object[] obj) {
		AROIData ret = null;
		// Slots 0, 1 and 8 are read as boxed values and skipped when null, keeping the -1
		// defaults; slot 6 is ignored because setReturn derives the type from slot 7.
		if (null != obj && 9 == obj.length) {
			ret = new AROIData();
			if(obj[0]!=null) ret.setDataType((Integer) obj[0]);
			if(obj[1]!=null) ret.setObjectID((Short) obj[1]);
			
			ret.setClassName((String) obj[2]);
			ret.setMethodName((String) obj[3]);
			ret.setArgs((int[])obj[4], (Object[])obj[5]);
			ret.setReturn(obj[7]);
			if(obj[8]!=null) ret.setListenerID((Integer) obj[8]);
		}
		return ret;
	}
}
