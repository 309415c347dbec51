/*
 * Rebuilds StringIntPair objects from the SafeParcel layout written by
 * StringIntPair.writeToParcel, reading fields by id rather than by position.
 */
package parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringIntPairCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {

        // Reads the object header and returns the absolute position where this object's data ends.
        int end = SafeParcelReader.validateObjectHeader(in);
        String name = null;
        // These defaults are kept when a field is absent: a null name and a count of 0.
        int count = 0;

        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    name = SafeParcelReader.createString(in, header);
                    break;
                case 2:
                    count = SafeParcelReader.readInt(in, header);
                    break;
                default:
                    // Unknown ids are skipped by their encoded size, so a parcel carrying extra
                    // fields still parses.
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }

        // Fails with a parse exception unless the position lands exactly on the recorded end.
        SafeParcelReader.ensureAtEnd(in, end);
        return new StringIntPair(name, count);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StringIntPair[size];
    }
}
