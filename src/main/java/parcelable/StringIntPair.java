/*
 * Immutable string-int pair sent through an Android Parcel in SafeParcel format;
 * StringIntPairCreator reads back what writeToParcel writes, matching the values by field ids 1
 * and 2.
 */
package parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Simple pair of a string and an int.
 */
public final class StringIntPair extends AbstractSafeParcelable {

    /**
     * Parcelable hook the framework uses to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<StringIntPair> CREATOR =
            new StringIntPairCreator();

    private final String name;
    private final int count;

    public StringIntPair(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public final int getCount() {
        return count;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        // Passing false means a null name is not written at all, so the reader leaves it null; the
        // object header records the length, which lets readers find the end.
        SafeParcelWriter.writeString(parcel, 1, this.name, false);
        SafeParcelWriter.writeInt(parcel, 2, this.count);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }

}
