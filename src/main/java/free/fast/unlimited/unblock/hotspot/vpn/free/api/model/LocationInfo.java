/*
 * A server location with ID, names and premium flag, made Parcelable so it can be passed inside
 * Android Intents and Bundles.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationInfo implements Parcelable {
    /**
     * 服务器地址的 ID
     */
    public int locationId;

    /**
     * 地址的展示名
     */
    public String name;

    /**
     * 地址的别名
     */
    public String alias;

    /**
     * 付费标志,1:表示付费,0:表示免费
     */
    public int premium;

    public LocationInfo(int locationId, String name, String alias, int premium) {
        this.locationId = locationId;
        this.name = name;
        this.alias = alias;
        this.premium = premium;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order int, string, string, int must match the read order in the Parcel
        // constructor exactly; adding a field means changing both at the same position.
        dest.writeInt(this.locationId);
        dest.writeString(this.name);
        dest.writeString(this.alias);
        dest.writeInt(this.premium);
    }

    protected LocationInfo(Parcel in) {
        this.locationId = in.readInt();
        this.name = in.readString();
        this.alias = in.readString();
        this.premium = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild LocationInfo objects from a
     * parcel.
     */
    public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel source) {
            return new LocationInfo(source);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };
}
