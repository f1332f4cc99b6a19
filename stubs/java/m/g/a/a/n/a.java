// Stand-in for the LinkedME SDK's link properties, under the obfuscated names the app calls: written from this app's callers.
package m.g.a.a.n;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * What a deep link carried: g_3 is its channel, h the link itself, a() its control parameters.
 */
public class a implements Parcelable {
    public String g_3;
    public String h;
    private final HashMap<String, String> controlParams;

    public a(String channel, String link, HashMap<String, String> controlParams) {
        this.g_3 = channel;
        this.h = link;
        this.controlParams = controlParams;
    }

    public HashMap<String, String> a() {
        return controlParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(g_3);
        dest.writeString(h);
        dest.writeSerializable(controlParams);
    }

    @SuppressWarnings("unchecked")
    public static final Creator<a> CREATOR = new Creator<a>() {
        @Override
        public a createFromParcel(Parcel source) {
            return new a(source.readString(), source.readString(), (HashMap<String, String>) source.readSerializable());
        }

        @Override
        public a[] newArray(int size) {
            return new a[size];
        }
    };
}
