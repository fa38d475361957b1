// Stand-in for Google Play services' safe-parcelable base, under the name Drive's classes use.
package parcelable;

public abstract class ParcelableBase extends BaseParcelable {
}
