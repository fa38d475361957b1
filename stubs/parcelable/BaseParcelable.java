// Stand-in for Google Play services' safe-parcelable base; hands on to AbstractSafeParcelable.
package parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class BaseParcelable extends AbstractSafeParcelable {
}
