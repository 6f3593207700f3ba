/*
 * Parcelable creator that rebuilds a Status from a field-tagged parcel, in the same way as
 * ScopeCreator. The reader loops over headers until the data position reaches the limit from
 * SafeParcelReader.k. Each field id selects the value it fills. Field 1 is the status code, 2 the
 * message, 3 a PendingIntent and 1000 the version code. Unknown ids go to SafeParcelReader.j with
 * their header. Absent fields keep 0 or null.
 */
package parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.k(parcel);
        String statusMessage = null;
        int versionCode = 0;
        int statusCode = 0;
        PendingIntent pendingIntent = null;
        while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits pick the field. For example, header 0x000403E8 gives 1000 and is
            // read as versionCode, not as statusCode.
            switch(65535 & header) {
                case 1:
                    statusCode = SafeParcelReader.h(parcel, header);
                    break;
                case 2:
                    statusMessage = SafeParcelReader.c(parcel, header);
                    break;
                case 3:
                    // The PendingIntent field is read with PendingIntent.CREATOR, the platform's
                    // creator for that type.
                    pendingIntent = SafeParcelReader.b(parcel, header, PendingIntent.CREATOR);
                    break;
                case 1000:
                    versionCode = SafeParcelReader.h(parcel, header);
                    break;
                default:
                    SafeParcelReader.j(parcel, header);
            }
        }

        SafeParcelReader.e(parcel, end);
        // The constructor takes the values in the order version code, status code, intent,
        // message, which differs from the field id order read above.
        return new Status(versionCode, statusCode, pendingIntent, statusMessage);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // The returned array has the requested length, and every slot is null.
        return new Status[size];
    }
}
