// Stand-in for Google Play services' merged creator, under the name DriveFileParcel uses.
package creators;

public final class DriveFileParcelCreator extends IndexedCreator {
    public DriveFileParcelCreator(int type, int variant) {
        super(type, variant);
    }
}
