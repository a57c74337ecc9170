// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.android;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.squidb.data.TableModel;

/** A table model that travels in a Parcel with its values. */
public abstract class AndroidTableModel extends TableModel implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(values, flags);
    }

    void readFromParcel(Parcel source) {
        values = source.readParcelable(ContentValues.class.getClassLoader(), ContentValues.class);
    }
}
