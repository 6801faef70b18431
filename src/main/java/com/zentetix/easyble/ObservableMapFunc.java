package com.zentetix.easyble;

import rx.Observable;
import rx.functions.Func1;

/**
 * Maps an {@link Observable} through a nested static callback of {@link DefaultDeviceAdapter}.
 */
final class ObservableMapFunc implements Func1 {

    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final ObservableMapFunc instance = new ObservableMapFunc();

    private ObservableMapFunc() {}

    /**
     * Always returns the same instance, never a new one.
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object call(Object p1) {
        return DefaultDeviceAdapter._lambda$null$2((Observable)p1);
    }
}
