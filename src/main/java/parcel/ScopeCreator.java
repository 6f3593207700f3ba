/*
 * Parcelable creator that rebuilds a Scope from a field-tagged parcel. It reads headers until the
 * data position reaches the limit that SafeParcelReader.k returns for the parcel. Field 1 gives
 * the version and field 2 the scope string. Every other field id is passed with its header to
 * SafeParcelReader.j. A field that is absent leaves its default, 0 or null.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ScopeCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.k(parcel);
        int version = 0;
        String scopeUri = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The field id is the low 16 bits of the header. For example, a header of 0x00100002
            // gives id 2, which selects scopeUri.
            int fieldId = 65535 & header;
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.j(parcel, header);
                } else {
                    scopeUri = SafeParcelReader.c(parcel, header);
                }
            } else {
                version = SafeParcelReader.h(parcel, header);
            }
        }
        SafeParcelReader.e(parcel, end);
        // The Scope is built only after the loop has read every header up to end and
        // SafeParcelReader.e has been called with that end.
        return new Scope(version, scopeUri);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // The returned array has the requested length, and every slot is null.
        return new Scope[size];
    }
}
