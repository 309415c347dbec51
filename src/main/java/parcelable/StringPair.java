/*
 * Immutable pair of strings serialized as SafeParcel fields 1 and 2 and read back by
 * StringPairCreator; no getters expose the values.
 */
package parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Simple pair of strings (kind of tuple2).
 */
public final class StringPair extends AbstractSafeParcelable {

    /**
     * Parcelable hook the framework uses to recreate instances from a Parcel.
     */
    public static final Parcelable.Creator<StringPair> CREATOR =
            new StringPairCreator();

    private final String first;
    private final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        // Passing false omits a null string entirely, so the creator leaves that member null.
        SafeParcelWriter.writeString(parcel, 1, this.first, false);
        SafeParcelWriter.writeString(parcel, 2, this.second, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }

}
