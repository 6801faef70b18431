package com.zentetix.easyble;

import rx.Observable;
import rx.functions.Func1;

/**
 * Maps an {@link Observable} through the static flattenNotification callback of {@link DefaultDeviceAdapter}.
 */
final class ObservableMapFunc implements Func1 {

    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final ObservableMapFunc INSTANCE = new ObservableMapFunc();

    private ObservableMapFunc() {}

    /**
     * Always returns the same instance, never a new one.
     */
    public static Func1 create() {
        return INSTANCE;
    }

    @Override
    public Object call(Object observable) {
        return DefaultDeviceAdapter.flattenNotification((Observable)observable);
    }
}
