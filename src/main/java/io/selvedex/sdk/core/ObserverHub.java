package io.selvedex.sdk.core;

import io.selvedex.sdk.component.IObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers of the notification permission, told on every common-info build.
 */
public class ObserverHub {
    /**
     * Copy-on-write, so observers can be added while another thread iterates over the list.
     */
    public final List<IObserver<Boolean>> observers = new CopyOnWriteArrayList<>();

    public static class Holder {
        public static final ObserverHub instance = new ObserverHub();
    }
}
