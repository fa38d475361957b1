/*
 * Rebuilds this package's parcelable types from a Parcel, choosing the target by the type fixed at
 * construction. For types 0 to 6, createFromParcel reads a header, then loops over field headers,
 * reading known ids and skipping others, and builds the object from what it found; absent fields
 * stay null, 0 or false. Type 7 reads two positional values with no header, and any other type
 * hands the parcel to ParcelRecord. newArray maps the same type numbers to array classes.
 */
package games.signin;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import models.RequestData;
import models.ResolutionData;
import pending.PendingIntentEntry;
import pending.PendingIntentParcel;
import reader.ParcelReader;
import records.ParcelRecord;
import responses.ConnectionResponse;
import responses.IntentResponse;
import responses.StatusResponse;
import responses.StringListResponse;
import results.ResultInfo;
import session.SessionData;

import java.util.ArrayList;

public final class ParcelCreator implements Parcelable.Creator {
    public ParcelCreator(int type) {
        this.type = type;
    }

    /**
     * Selects the branch in both createFromParcel and newArray; BundleWithBinder.CREATOR uses 0
     * and SignInResult.CREATOR uses 1.
     */
    public final int type;

    public final Object createFromParcel(Parcel parcel) {
        // Used only by type 7, where it becomes the boolean; number is shared by types 3, 5 and 6
        // and stays 0 when their int field is absent.
        int flagValue = 1;
        int type = this.type;
        int number = 0;
        // Each branch returns, so exactly one case runs per call and none falls through.
        switch (type) {
            case 0:
                int bundleEnd = ParcelReader.readHeader(parcel);
                Bundle bundle = null;
                IBinder binder = null;
                // The result of readHeader bounds the loop: reading continues while dataPosition
                // is below it, and ids other than 1 and 2 are passed to skipField instead of being
                // read.
                while (parcel.dataPosition() < bundleEnd) {
                    int bundleHeader = parcel.readInt();
                    // Casting the header int to char keeps its low 16 bits as the field id, e.g. a
                    // header of 65538 (1 << 16 | 2) gives id 2.
                    char bundleFieldId = (char) bundleHeader;
                    if (bundleFieldId == 1) {
                        bundle = ParcelReader.readBundle(parcel, bundleHeader);
                    } else if (bundleFieldId != 2) {
                        ParcelReader.skipField(parcel, bundleHeader);
                    } else {
                        binder = ParcelReader.readBinder(parcel, bundleHeader);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, bundleEnd);
                // Mirrors BundleWithBinder.writeToParcel: id 1 is the bundle, id 2 the binder.
                return new BundleWithBinder(bundle, binder);
            case 1:
                int resultEnd = ParcelReader.readHeader(parcel);
                ResultData resultData = null;
                int signInType = 0;
                while (parcel.dataPosition() < resultEnd) {
                    int resultHeader = parcel.readInt();
                    char resultFieldId = (char) resultHeader;
                    if (resultFieldId == 1) {
                        signInType = ParcelReader.readInt(parcel, resultHeader);
                    } else if (resultFieldId != 2) {
                        ParcelReader.skipField(parcel, resultHeader);
                    } else {
                        resultData = (ResultData) ParcelReader.readParcelable(parcel, resultHeader, ResultData.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, resultEnd);
                // Reads what SignInResult.writeToParcel writes: id 1 is signInType, id 2 a
                // ResultData decoded with ResultData.CREATOR; a missing id 2 leaves it null.
                return new SignInResult(signInType, resultData);
            case 2:
                int sessionEnd = ParcelReader.readHeader(parcel);
                boolean booleanValue = false;
                String firstString = null;
                Bundle extras = null;
                String secondString = null;
                long longValue = 0;
                long otherLongValue = 0;
                String thirdString = null;
                String lastString = null;
                // A repeated id overwrites the earlier value, so the last occurrence wins; the
                // same holds in every loop in this method.
                while (parcel.dataPosition() < sessionEnd) {
                    int sessionHeader = parcel.readInt();
                    switch ((char) sessionHeader) {
                        case 1:
                            longValue = ParcelReader.readLong(parcel, sessionHeader);
                            break;
                        case 2:
                            otherLongValue = ParcelReader.readLong(parcel, sessionHeader);
                            break;
                        case 3:
                            booleanValue = ParcelReader.readBoolean(parcel, sessionHeader);
                            break;
                        case 4:
                            firstString = ParcelReader.readString(parcel, sessionHeader);
                            break;
                        case 5:
                            secondString = ParcelReader.readString(parcel, sessionHeader);
                            break;
                        case 6:
                            thirdString = ParcelReader.readString(parcel, sessionHeader);
                            break;
                        case 7:
                            extras = ParcelReader.readBundle(parcel, sessionHeader);
                            break;
                        case 8:
                            lastString = ParcelReader.readString(parcel, sessionHeader);
                            break;
                        default:
                            ParcelReader.skipField(parcel, sessionHeader);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, sessionEnd);
                // Constructor arguments follow field ids 1 through 8: two longs, the boolean,
                // three strings, the bundle, then the last string.
                return new SessionData(longValue, otherLongValue, booleanValue, firstString, secondString, thirdString, extras, lastString);
            case 3:
                int intentEnd = ParcelReader.readHeader(parcel);
                Intent intent = null;
                int intentCode = 0;
                while (parcel.dataPosition() < intentEnd) {
                    int intentHeader = parcel.readInt();
                    char intentFieldId = (char) intentHeader;
                    if (intentFieldId == 1) {
                        intentCode = ParcelReader.readInt(parcel, intentHeader);
                    } else if (intentFieldId == 2) {
                        number = ParcelReader.readInt(parcel, intentHeader);
                    } else if (intentFieldId != 3) {
                        ParcelReader.skipField(parcel, intentHeader);
                    } else {
                        intent = (Intent) ParcelReader.readParcelable(parcel, intentHeader, Intent.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, intentEnd);
                // Id 1 gives intentCode, id 2 the shared number, id 3 an Intent read with
                // Intent.CREATOR.
                return new IntentResponse(intentCode, number, intent);
            case 4:
                int listEnd = ParcelReader.readHeader(parcel);
                String text = null;
                ArrayList list = null;
                while (parcel.dataPosition() < listEnd) {
                    int listHeader = parcel.readInt();
                    char listFieldId = (char) listHeader;
                    if (listFieldId == 1) {
                        list = ParcelReader.readStringList(parcel, listHeader);
                    } else if (listFieldId != 2) {
                        ParcelReader.skipField(parcel, listHeader);
                    } else {
                        text = ParcelReader.readString(parcel, listHeader);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, listEnd);
                // Argument order differs from id order: the id 2 string comes first, then the id 1
                // string list.
                return new StringListResponse(text, list);
            case 5:
                int statusEnd = ParcelReader.readHeader(parcel);
                RequestData requestData = null;
                while (parcel.dataPosition() < statusEnd) {
                    int statusHeader = parcel.readInt();
                    char statusFieldId = (char) statusHeader;
                    if (statusFieldId == 1) {
                        number = ParcelReader.readInt(parcel, statusHeader);
                    } else if (statusFieldId != 2) {
                        ParcelReader.skipField(parcel, statusHeader);
                    } else {
                        requestData = (RequestData) ParcelReader.readParcelable(parcel, statusHeader, RequestData.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, statusEnd);
                // Id 1 fills number and id 2 a RequestData; with no id 1 the response gets 0.
                return new StatusResponse(number, requestData);
            case 6:
                int connectionEnd = ParcelReader.readHeader(parcel);
                ResultInfo resultInfo = null;
                ResolutionData resolutionData = null;
                while (parcel.dataPosition() < connectionEnd) {
                    int connectionHeader = parcel.readInt();
                    char connectionFieldId = (char) connectionHeader;
                    if (connectionFieldId == 1) {
                        number = ParcelReader.readInt(parcel, connectionHeader);
                    } else if (connectionFieldId == 2) {
                        resultInfo = (ResultInfo) ParcelReader.readParcelable(parcel, connectionHeader, ResultInfo.CREATOR);
                    } else if (connectionFieldId != 3) {
                        ParcelReader.skipField(parcel, connectionHeader);
                    } else {
                        resolutionData = (ResolutionData) ParcelReader.readParcelable(parcel, connectionHeader, ResolutionData.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, connectionEnd);
                // Id 1 fills number, id 2 a ResultInfo and id 3 a ResolutionData, each decoded
                // with its own CREATOR.
                return new ConnectionResponse(number, resultInfo, resolutionData);
            case 7:
                // No header here: the PendingIntent comes first, read with the class loader of
                // PendingIntentParcel, then a bare int.
                PendingIntent pendingIntent = (PendingIntent) parcel.readParcelable(PendingIntentParcel.class.getClassLoader());
                // Any nonzero int yields true, e.g. 5 leaves flagValue at 1; only 0 gives false.
                if (parcel.readInt() == 0) {
                    flagValue = 0;
                }
                return new PendingIntentEntry(pendingIntent, flagValue != 0);
            default:
                // Unlisted types leave all reading of the parcel to the ParcelRecord constructor.
                return new ParcelRecord(parcel);
        }
    }

    /**
     * Uses the same type numbering as createFromParcel; size goes straight to the array
     * allocation, so a negative size throws NegativeArraySizeException.
     */
    public final Object[] newArray(int size) {
        switch (this.type) {
            case 0:
                return new BundleWithBinder[size];
            case 1:
                return new SignInResult[size];
            case 2:
                return new SessionData[size];
            case 3:
                return new IntentResponse[size];
            case 4:
                return new StringListResponse[size];
            case 5:
                return new StatusResponse[size];
            case 6:
                return new ConnectionResponse[size];
            case 7:
                return new PendingIntentParcel[size];
            default:
                return new ParcelRecord[size];
        }
    }
}
