/*
 * Short command ids written at the start of each AROI frame, plus the sizes of the header fields
 * around them.
 */
package jp.co.evvorix.toto.tvf.aroi;

public interface CommandID {
	/**
	 * Together these make the four-byte header that AROIRemoteListener puts before each packed
	 * payload: two bytes of command id, high byte first, then two reserved bytes.
	 */
	public static final int COMMAND_ID_LENGTH = 2;
	public static final int RESERVE_LENGTH = 2;
	
	/**
	 * Marks a frame whose payload is a packed AROIData; AROIRemoteListener sends every frame with
	 * this id.
	 */
	public static final short AROI_DATA= 0x0001;
	/**
	 * Exception ids run in one block from 0x000A to 0x0013, a general id first and then one per
	 * failure kind.
	 */
	public static final short AROI_EXCEPTION= 0x000A;
	public static final short AROI_EXCEPTION_VSP_NOT_FOUND= 0x000B;
	public static final short AROI_EXCEPTION_OMT_NOT_FOUND= 0x000C;
	public static final short AROI_EXCEPTION_CLASS_NOT_FOUND_EXCEPTION= 0x000D;	
	public static final short AROI_EXCEPTION_SECURITY_EXCEPTION= 0x000E;	
	public static final short AROI_EXCEPTION_NO_SUCH_METHOD_EXCEPTION= 0x000F;	
	public static final short AROI_EXCEPTION_ILLEGAL_ARGUMENT_EXCEPTION= 0x0010;	
	public static final short AROI_EXCEPTION_INSTANTIATION_EXCEPTION= 0x0011;	
	public static final short AROI_EXCEPTION_ILLEGAL_ACCESS_EXCEPTION= 0x0012;	
	public static final short AROI_EXCEPTION_INVOCATION_TARGET_EXCEPTION= 0x0013;	
	
	/**
	 * From here ids come in groups whose base sits on a multiple of ten: 0x14 is 20, 0x1E is 30,
	 * 0x28 is 40, and so on. Each group's base is followed by its members at base plus one, plus
	 * two and onward, for example RVIEW_VIEW_SCROLLBY at 0x15. A new id added to a group must stay
	 * below the next base to keep the groups apart.
	 */
	public static final short RVIEW_VIEW= 0x0014;
	public static final short RVIEW_VIEW_SCROLLBY= 0x0015;
	public static final short RVIEW_VIEW_SCROLLTO= 0x0016;
	public static final short RVIEW_VIEW_DISPACHEKEYEVENT= 0x0017;
	public static final short RVIEW_VIEW_DISPATCHTOUCHEVENT= 0x0018;
	public static final short RVIEW_VIEW_DISPATCHTRACKBALLEVENT= 0x0019;
	
	public static final short RVIEW_RSCALE= 0x001E;
	public static final short RVIEW_RSCALE_ONSCALE= 0x001F;
	public static final short RVIEW_RSCALE_ONSCALEBEGIN= 0x0020;
	public static final short RVIEW_RSCALE_ONSCALEEND= 0x0021;
	
	public static final short RVIEW_GESTURE= 0x0028;
	public static final short RVIEW_GESTURE_ONDOWN= 0x0029;
	public static final short RVIEW_GESTURE_ONFLING= 0x002A;
	public static final short RVIEW_GESTURE_ONLONGPRESS= 0x002B;
	public static final short RVIEW_GESTURE_ONSCROLL= 0x002C;
	public static final short RVIEW_GESTURE_ONSHOWPRESS= 0x002D;
	public static final short RVIEW_GESTURE_ONSINGLETAPUP= 0x002E;
	
	public static final short RVIEW_DOUBLETAP= 0x0032;
	public static final short RVIEW_DOUBLETAP_ONDOUBLETAP= 0x0033;
	public static final short RVIEW_DOUBLETAP_ONDOUBLETAPEVENT= 0x0034;
	public static final short RVIEW_DOUBLETAP_ONSINGLETAPCONFIRMED= 0x0035;
	
	public static final short RVIEW_SIMPLEGESTURE= 0x003C;
	public static final short RVIEW_SIMPLEGESTURE_ONDOUBLETAP= 0x003D;
	public static final short RVIEW_SIMPLEGESTURE_ONDOUBLETAPEVENT= 0x003E;
	public static final short RVIEW_SIMPLEGESTURE_ONDOWN= 0x003F;
	public static final short RVIEW_SIMPLEGESTURE_ONFLING= 0x0040;
	public static final short RVIEW_SIMPLEGESTURE_ONLONGPRESS= 0x0041;
	public static final short RVIEW_SIMPLEGESTURE_ONSCROLL= 0x0042;
	public static final short RVIEW_SIMPLEGESTURE_ONSHOWPRESS= 0x0043;
	public static final short RVIEW_SIMPLEGESTURE_ONSINGLETAPCONFIRMED= 0x0044;
	public static final short RVIEW_SIMPLEGESTURE_ONSINGLETAPUP= 0x0045;
	
	/**
	 * This group fills 0x46 to 0x53, fourteen ids, and the next base skips to 0x5A.
	 */
	public static final short RVIDEOVIEW= 0x0046;
	public static final short RVIDEOVIEW_START= 0x0047;
	public static final short RVIDEOVIEW_STOP= 0x0048;
	public static final short RVIDEOVIEW_PAUSE= 0x0049;
	public static final short RVIDEOVIEW_SEEK= 0x004A;
	public static final short RVIDEOVIEW_SET_VIDEO_URI_LOCAL= 0x004B;
	public static final short RVIDEOVIEW_SET_VIDEO_URI_STREAM= 0x004C;	
	public static final short RVIDEOVIEW_CAN_PAUSE= 0x004D;
	public static final short RVIDEOVIEW_CAN_SEEK_BACKWARD= 0x004E;
	public static final short RVIDEOVIEW_CAN_SEEK_FORWARD= 0x004F;	
	public static final short RVIDEOVIEW_IS_PLAYING= 0x0050;
	public static final short RVIDEOVIEW_CURRENT_POSITION= 0x0051;
	public static final short RVIDEOVIEW_CURRENT_BUFFER_PERCENTAGE= 0x0052;	
	public static final short RVIDEOVIEW_DURATION= 0x0053;
	
	/**
	 * This group runs past its ten slots: the three volume ids at 0x63 to 0x65 follow 0x62 and
	 * pass 0x64, which is 100, where the tens pattern would start a new group.
	 */
	public static final short RVIDEOVIEW_EVENT= 0x005A;
	public static final short RVIDEOVIEW_EVENT_ONSTARTVIDEO= 0x005B;
	public static final short RVIDEOVIEW_EVENT_ONSTOPVIDEO= 0x005C;
	public static final short RVIDEOVIEW_EVENT_ONPAUSEVIDEO= 0x005D;
	public static final short RVIDEOVIEW_EVENT_ONSETVIDEO= 0x005E;
	public static final short RVIDEOVIEW_EVENT_ONPREPARED= 0x005F;
	public static final short RVIDEOVIEW_EVENT_ONCOMPLETION= 0x0060;
	public static final short RVIDEOVIEW_EVENT_ONERROR= 0x0061;	
	public static final short RVIDEOVIEW_EVENT_ONGETLICENSECOMPLETE= 0x0062;	
	public static final short RVIDEOVIEW_GET_STREAM_VOLUME= 0x0063;	
	public static final short RVIDEOVIEW_GET_STREAM_MAX_VOLUME= 0x0064;	
	public static final short RVIDEOVIEW_SET_STREAM_VOLUME= 0x0065;	
	
	/**
	 * The last group starts at 0x6E, which is 110, with a base id and four specific failure ids.
	 */
	public static final short RVIDEOVIEW_EXCEPTION= 0x006E;
	public static final short RVIDEOVIEW_EXCEPTION_UNKNOWN= 0x006F;	
	public static final short RVIDEOVIEW_EXCEPTION_NOT_BIND= 0x0070;	
	public static final short RVIDEOVIEW_EXCEPTION_UNSUPPORTED_ENCODING= 0x0071;	
	public static final short RVIDEOVIEW_EXCEPTION_SET_VIDEO_URI_ERROR= 0x0072;	

}
