/*
 * Future subtype that declares no members of its own.
 */
package app.future;

import java.util.concurrent.Future;

public interface PendingFuture<T> extends Future<T> {
}
