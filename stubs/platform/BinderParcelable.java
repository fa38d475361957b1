// Stand-in for Google Play services' safe-parcelable base, under the name the binder holders use.
package platform;

public abstract class BinderParcelable extends parcelable.BaseParcelable {
}
