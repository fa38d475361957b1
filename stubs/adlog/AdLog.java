// Stand-in for Google Mobile Ads' client log, under the name ActivityTask uses.
package adlog;

public final class AdLog extends logging.Logger {
}
