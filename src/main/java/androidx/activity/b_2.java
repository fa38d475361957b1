package androidx.activity;

/**
 * The disabled-state check's action as the initializing state builds it: it runs the given
 * action. The variant only tells call sites apart.
 */
public final class b_2 implements Runnable {
    public final int variant;
    public final Runnable action;

    public b_2(int variant, Runnable action) {
        this.variant = variant;
        this.action = action;
    }

    @Override
    public void run() {
        action.run();
    }
}
