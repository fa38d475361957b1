package io.selvedex.sdk.condition;

/**
 * The action a disabled-state check runs while a "forget me" request is not yet synced; the
 * variant only tells the call sites apart, and none of them has more to do.
 */
public final class ConditionFlag implements Runnable {
    public final int variant;

    public ConditionFlag(int variant) {
        this.variant = variant;
    }

    /**
     * Runs nothing; isGdprForgetMe still needs a Runnable to call.
     */
    @Override
    public void run() {
    }
}
