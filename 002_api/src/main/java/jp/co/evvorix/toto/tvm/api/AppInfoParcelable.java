/*
 * Carries an AppInfo through an Android Parcel. writeToParcel flattens the info into strings and
 * ints, and CREATOR calls the private Parcel constructor, which reads them back in the same order
 * and builds an AppInfoImpl. The controller type travels as its int value and is restored with
 * valueOf. Writes and reads must match field for field.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.evvorix.toto.tvf.api.AppControllerType;
import jp.co.evvorix.toto.tvf.api.AppInfo;
import jp.co.evvorix.toto.tvf.data.AppInfoImpl;

public class AppInfoParcelable implements Parcelable {
	
	/**
	 * Holds either the caller's AppInfo or, after unparceling, a new AppInfoImpl. getInfo returns
	 * it unchanged.
	 */
	AppInfo info_;
	
	public AppInfoParcelable(AppInfo info) {
		
		info_ = info;
		
	}
	
	@Override
	public int describeContents() {
		
		return 0;
		
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		// Package name is written before name. Any added field must go at the same position here
		// and in the Parcel constructor.
		out.writeString(info_.getPackageName());
		out.writeString(info_.getName());
		out.writeInt(info_.getControllerType().value());
		out.writeInt(info_.getVersionCode());
		out.writeString(info_.getVersionName());
		out.writeString(info_.getDescription());
		
		out.writeString(info_.getSPAppPackageName());
		out.writeString(info_.getSPAppClassName());
		out.writeString(info_.getSPAppURLScheme());
		out.writeString(info_.getSPAppStoreInfoAndroid());
		out.writeString(info_.getSPAppStoreInfoIOS());
		
	}
	
	public static final Parcelable.Creator<AppInfoParcelable> CREATOR = new Parcelable.Creator<AppInfoParcelable>() {
		
		@Override
		public AppInfoParcelable createFromParcel(Parcel in) {
			
			return new AppInfoParcelable(in);
			
		}
		
		@Override
		public AppInfoParcelable[] newArray(int size) {
			
			return new AppInfoParcelable[size];
			
		}
		
	};
	
	private AppInfoParcelable(Parcel in) {
		
		String packageName = in.readString();
		String name = in.readString();
		AppControllerType controllerType = AppControllerType.valueOf(in.readInt());
		int versionCode = in.readInt();
		String versionName = in.readString();
		String description = in.readString();
		
		String spAppPackageName = in.readString();
		String spAppClassName = in.readString();
		String spAppURLScheme = in.readString();
		String spAppStoreInfoAndroid = in.readString();
		String spAppStoreInfoIOS = in.readString();
		
		// AppInfoImpl takes name before packageName, the reverse of the read order, so these two
		// arguments are swapped relative to the reads above.
		info_ = new AppInfoImpl(name, packageName, controllerType, versionCode, versionName, description,
				spAppPackageName, spAppClassName, spAppURLScheme, spAppStoreInfoAndroid, spAppStoreInfoIOS);
		
	}
	
	public AppInfo getInfo() {
		
		return info_;
		
	}
	
}
