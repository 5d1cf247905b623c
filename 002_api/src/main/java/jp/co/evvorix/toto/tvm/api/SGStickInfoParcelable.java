/*
 * Moves device information across Binder as twelve strings. writeToParcel writes them from any
 * SGStickInfo, and the private Parcel constructor reads them back into a new SGStickInfoImpl.
 * CREATOR is the entry point the framework calls on the receiving side to run that constructor.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.evvorix.toto.tvf.data.SGStickInfo;
import jp.co.evvorix.toto.tvf.data.SGStickInfoImpl;

/**
 * Carries an SGStickInfo across Binder as its twelve strings, rebuilt as an SGStickInfoImpl.
 */
public class SGStickInfoParcelable implements Parcelable {

	/**
	 * On the sending side this is the object passed to the public constructor; on the receiving
	 * side it is the rebuilt SGStickInfoImpl. writeToParcel dereferences it, so it must be
	 * non-null when the parcelable is written.
	 */
	SGStickInfo info_;
	
	@Override
	public int describeContents() {
		
		return 0;
		
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		// Same order as the SGStickInfoImpl constructor, which the reader relies on.
		out.writeString(info_.makerName());
		out.writeString(info_.modelName());
		out.writeString(info_.stickId());
		out.writeString(info_.serialNumber());
		out.writeString(info_.wifiMac());
		out.writeString(info_.bluetoothMac());
		out.writeString(info_.shippingDate());
		out.writeString(info_.partnerId());
		out.writeString(info_.partnerName());
		out.writeString(info_.serviceId());
		out.writeString(info_.serviceName());
		out.writeString(info_.firmwareVersion());
		
	}
	
	public static final Parcelable.Creator<SGStickInfoParcelable> CREATOR = new Parcelable.Creator<SGStickInfoParcelable>() {
		
		@Override
		public SGStickInfoParcelable createFromParcel(Parcel in) {
			
			return new SGStickInfoParcelable(in);
			
		}
		
		@Override
		public SGStickInfoParcelable[] newArray(int size) {
			
			return new SGStickInfoParcelable[size];
			
		}
		
	};
	
	private SGStickInfoParcelable(Parcel in) {
		
		// Reads in exactly the order writeToParcel writes. All twelve values are strings, so
		// reordering either side would silently move values between fields.
		String makerName = in.readString();
		String modelName = in.readString();
		String stickId = in.readString();
		String serialNo = in.readString();
		String wifiMac = in.readString();
		String btMac = in.readString();
		String shippingDate = in.readString();
		String partnerId = in.readString();
		String partnerName = in.readString();
		String serviceId = in.readString();
		String serviceName = in.readString();
		String firmwareVersion = in.readString();
		
		info_ = new SGStickInfoImpl(makerName, modelName, stickId, serialNo, wifiMac, btMac,
				shippingDate, partnerId, partnerName, serviceId, serviceName, firmwareVersion);
		
	}
	
	/**
	 * Keeps the given reference as is; getSGStickInfo returns that same object until the
	 * parcelable crosses Binder.
	 */
	public SGStickInfoParcelable(SGStickInfo info) {
		
		info_ = info;
		
	}
	
	public SGStickInfo getSGStickInfo() {
		
		return info_;
		
	}
	
}
