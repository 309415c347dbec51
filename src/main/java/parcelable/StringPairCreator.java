/*
 * Reverses StringPair.writeToParcel by walking the fields between the header and the recorded end,
 * assigning each one by id, and then building a StringPair.
 */
package parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringPairCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {

        int end = SafeParcelReader.validateObjectHeader(in);
        String first = null;
        String second = null;

        // Loops by position rather than by a fixed field count, so fields may arrive in any order
        // and missing ones stay null.
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    first = SafeParcelReader.createString(in, header);
                    break;
                case 2:
                    second = SafeParcelReader.createString(in, header);
                    break;
                default:
                    // Skips fields with unknown ids using their encoded length.
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }

        SafeParcelReader.ensureAtEnd(in, end);
        return new StringPair(first, second);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StringPair[size];
    }
}
