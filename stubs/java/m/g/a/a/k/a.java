// Stand-in for the LinkedME SDK's universal object, under the obfuscated names the app calls: written from this app's callers.
package m.g.a.a.k;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * The content a deep link points at: c is its title, f its metadata.
 */
public class a implements Parcelable {
    public String c;
    public HashMap<String, String> f;

    public a(String title, HashMap<String, String> metadata) {
        this.c = title;
        this.f = metadata;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(c);
        dest.writeSerializable(f);
    }

    @SuppressWarnings("unchecked")
    public static final Creator<a> CREATOR = new Creator<a>() {
        @Override
        public a createFromParcel(Parcel source) {
            return new a(source.readString(), (HashMap<String, String>) source.readSerializable());
        }

        @Override
        public a[] newArray(int size) {
            return new a[size];
        }
    };
}
