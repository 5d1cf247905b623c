/*
 * Carries an AppUpdateInfo through an Android Parcel. writeToParcel writes strings, ints, a byte
 * flag and two maps, and CREATOR calls the private constructor, which reads them back in the same
 * order and rebuilds an AppUpdateInfoImpl. The controller type crosses as its int value and is
 * restored through valueOf.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import jp.co.evvorix.toto.tvf.api.AppControllerType;
import jp.co.evvorix.toto.tvf.api.AppUpdateInfo;
import jp.co.evvorix.toto.tvf.data.AppUpdateInfoImpl;

public class AppUpdateInfoParcelable implements Parcelable {
	
	AppUpdateInfo info_;
	
	public AppUpdateInfoParcelable(AppUpdateInfo info) {
		
		info_ = info;
		
	}
	
	@Override
	public int describeContents() {
		
		return 0;
		
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		out.writeString(info_.getPackageName());
		out.writeString(info_.getName());		
		out.writeInt(info_.getControllerType().value());
		out.writeInt(info_.getStatus());
		out.writeInt(info_.getLatestVersionCode());
		out.writeString(info_.getLatestVersionName());
		// The force-update flag crosses as one byte, 1 or 0. The reader treats only 1 as true, so
		// any other byte reads as false.
		out.writeByte((byte) (info_.isForceUpdate() ? 1 : 0));
		out.writeString(info_.getMessage());
		out.writeString(info_.getLargeIconURL());
		// Details and extensions are written with writeMap and read back with readHashMap, then
		// cast unchecked to HashMap<String, String>. The cast does not check that entries really
		// are strings.
		out.writeMap(info_.getDetails());
		out.writeMap(info_.getExtensions());
		
	}
	
	public static final Parcelable.Creator<AppUpdateInfoParcelable> CREATOR = new Parcelable.Creator<AppUpdateInfoParcelable>() {
		
		@Override
		public AppUpdateInfoParcelable createFromParcel(Parcel in) {
			
			return new AppUpdateInfoParcelable(in);
			
		}
		
		@Override
		public AppUpdateInfoParcelable[] newArray(int size) {
			
			return new AppUpdateInfoParcelable[size];
			
		}
		
	};
	
	private AppUpdateInfoParcelable(Parcel in) {
	
		String packageName = in.readString();
		String name = in.readString();		
		AppControllerType controllerType = AppControllerType.valueOf(in.readInt());
		int status = in.readInt();
		int latestVersionCode = in.readInt();
		String latestVersionName = in.readString();
		boolean isForceUpdate = (in.readByte()) == 1;
		String message = in.readString();
		String largeIconURL = in.readString();		
		@SuppressWarnings("unchecked")
		HashMap<String, String> details = (HashMap<String, String>)in.readHashMap(HashMap.class.getClassLoader());
		@SuppressWarnings("unchecked")
		HashMap<String, String> extensions = (HashMap<String, String>)in.readHashMap(HashMap.class.getClassLoader());
		
		// The constructor order differs from the read order. Status and isForceUpdate come before
		// latestVersionCode here, while the parcel has the version code before the flag.
		info_ = new AppUpdateInfoImpl(name, packageName, controllerType, status, isForceUpdate, latestVersionCode,
				latestVersionName, message, largeIconURL, details, extensions);
		
	}
	
	public AppUpdateInfo getInfo() {
		
		return info_;
		
	}
	
}
