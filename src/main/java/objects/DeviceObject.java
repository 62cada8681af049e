/*
 * Holds one device's network values, name, icon and kind, and carries them between screens as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * with booleans written as ints 1 or 0. CREATOR is what Android uses to rebuild the object. Adding
 * a field means adding it at the same place in both methods.
 */
package objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device of my network, passed between screens as the "device_object" extra.
 */
public class DeviceObject implements Parcelable {

    // Network values as dotted text, "" when unknown.
    public String ip = "";
    public String mac = "";
    public String gateway = "";
    public String mask = "";
    public String dns1 = "";
    public String dns2 = "";
    public String ssid = "";
    public String name = "";

    // Drawable of its type, 0 for an unknown device.
    public int icon = 0;

    // -1 unknown, 0 mobile, 1 tablet, 2 laptop, 3 router.
    public int deviceType = -1;

    public boolean isMyDevice = false;

    // Only advances the scan progress, it is not listed.
    public boolean isPlaceholder = false;

    /**
     * All fields keep the defaults above until the caller sets them.
     */
    public DeviceObject() {
    }

    protected DeviceObject(Parcel in) {
        ip = in.readString();
        mac = in.readString();
        gateway = in.readString();
        mask = in.readString();
        dns1 = in.readString();
        dns2 = in.readString();
        ssid = in.readString();
        name = in.readString();
        icon = in.readInt();
        deviceType = in.readInt();
        // Any value other than 1 reads as false.
        isMyDevice = in.readInt() == 1;
        isPlaceholder = in.readInt() == 1;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeString(mac);
        dest.writeString(gateway);
        dest.writeString(mask);
        dest.writeString(dns1);
        dest.writeString(dns2);
        dest.writeString(ssid);
        dest.writeString(name);
        dest.writeInt(icon);
        dest.writeInt(deviceType);
        dest.writeInt(isMyDevice ? 1 : 0);
        dest.writeInt(isPlaceholder ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable requires this so the system can recreate instances from a Parcel.
     */
    public static final Creator<DeviceObject> CREATOR = new Creator<DeviceObject>() {
        @Override
        public DeviceObject createFromParcel(Parcel in) {
            return new DeviceObject(in);
        }

        @Override
        public DeviceObject[] newArray(int size) {
            return new DeviceObject[size];
        }
    };
}
