/*
 * Carries an SP identifier and an OS code across Android IPC as a Parcelable. writeToParcel and
 * the private Parcel constructor must handle the same two ints in the same order, or the values
 * come back swapped.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Parcel;
import android.os.Parcelable;

public class SPInfoParcelable implements Parcelable {

    /**
     * These are the OS codes defined here for mOS; the public constructor stores whatever value it
     * is given without checking it.
     */
    public static final int OSTYPE_ANDROID = 1;
    public static final int OSTYPE_IOS = 2;

    private int mID;
    private int mOS;

    @Override
    public int describeContents() {
        return 0;
    }

    //クラス内の情報をParcelにパックする
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mID);
        out.writeInt(mOS);
    }

    public static final Parcelable.Creator<SPInfoParcelable> CREATOR =
            new Parcelable.Creator<SPInfoParcelable>() {
        @Override
        public SPInfoParcelable createFromParcel(Parcel in) {
            return new SPInfoParcelable(in);
        }
        @Override
        public SPInfoParcelable[] newArray(int size) {
            return new SPInfoParcelable[size];
        }
    };

    /**
     * Parcelからパックされた状態に戻す
     */
    private SPInfoParcelable(Parcel in) {
        // Reads in the order writeToParcel writes, ID first and then OS, so an object built as (5,
        // OSTYPE_IOS) comes back with ID 5 and OS 2.
        mID = in.readInt();
        mOS = in.readInt();
    }

    /**
     * SPの情報
     * @param spid SP ID
     * @param spos SP OS
     */
    public SPInfoParcelable(int spid, int spos) {
        mID = spid;
        mOS = spos;
    }

    public int getNavigationOS() {
        return mOS;
    }

    public int getSPID() {
        return mID;
    }
}
