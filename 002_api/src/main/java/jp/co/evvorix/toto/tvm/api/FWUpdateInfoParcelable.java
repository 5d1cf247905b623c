/*
 * Carries an FWUpdateInfo through an Android Parcel and also implements FWUpdateInfo itself, so a
 * parcelable instance can be used wherever the interface is expected. writeToParcel writes mode,
 * force flag, version, date and description in that order, and the private constructor reads them
 * back in the same order into an FWUpdateInfoImpl.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.evvorix.toto.tvf.api.FWUpdateInfo;
import jp.co.evvorix.toto.tvf.api.FWUpdateMode;
import jp.co.evvorix.toto.tvf.data.FWUpdateInfoImpl;

public class FWUpdateInfoParcelable implements Parcelable, FWUpdateInfo {

	FWUpdateInfo info_;
	
	@Override
	public int describeContents() {
		
		return 0;
		
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		out.writeInt(info_.getMode().value());
		// Here the flag crosses as an int rather than a byte. The reader maps any nonzero value to
		// true, so 1 reads as true and 0 as false.
		out.writeInt(info_.isForceUpdate() ? 1 : 0);
		out.writeString(info_.getVersion());
		out.writeString(info_.getDate());
		out.writeString(info_.getDescription());
		
	}
	
	public static final Parcelable.Creator<FWUpdateInfoParcelable> CREATOR = new Parcelable.Creator<FWUpdateInfoParcelable>() {
		
		@Override
		public FWUpdateInfoParcelable createFromParcel(Parcel in) {
			
			return new FWUpdateInfoParcelable(in);
			
		}
		
		@Override
		public FWUpdateInfoParcelable[] newArray(int size) {
			
			return new FWUpdateInfoParcelable[size];
			
		}
		
	};
	
	private FWUpdateInfoParcelable(Parcel in) {
		
		int imode = in.readInt();
		int forceUpdate = in.readInt();
		String version = in.readString();
		String date = in.readString();
		String description = in.readString();
		
		// The mode is restored from its int value through valueOf, matching the value() written
		// above.
		FWUpdateMode mode = FWUpdateMode.valueOf(imode);
		boolean isForceUpdate = (forceUpdate != 0);
		
		// FWUpdateInfoImpl takes version before the force flag, unlike the read order, so the
		// arguments are reordered here.
		info_ = new FWUpdateInfoImpl(mode, version, isForceUpdate, date, description);
		
	}
	
	public FWUpdateInfoParcelable(FWUpdateInfo info) {
		
		info_ = info;
		
	}
	
	/**
	 * Each getter forwards to the wrapped info_, so the values returned are whatever that object
	 * reports.
	 */
	@Override
	public String getVersion() {
		
		return info_.getVersion();
		
	}
	
	@Override
	public FWUpdateMode getMode() {
		
		return info_.getMode();
		
	}

	@Override
	public boolean isForceUpdate() {
		
		return info_.isForceUpdate();
		
	}

	@Override
	public String getDescription() {
		
		return info_.getDescription();
		
	}

	@Override
	public String getDate() {
		
		return info_.getDate();
		
	}
	
}
