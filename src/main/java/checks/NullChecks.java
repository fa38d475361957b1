package checks;

/**
 * runtime.Checks under the name that MainActivity and the coroutine classes use.
 */
public final class NullChecks extends runtime.Checks {
}
