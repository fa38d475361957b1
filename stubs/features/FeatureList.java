// Stand-in for androidx.webkit's feature list.
package features;

public interface FeatureList {
    String[] getPermissions();
}
