package com.zentetix.easyble;

import rx.Observable;
import rx.functions.Func1;

/**
 * Maps an {@link Observable} through the static flattenIndication callback of {@link DefaultDeviceAdapter}.
 */
final class ObservableFunc implements Func1 {

    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final ObservableFunc INSTANCE = new ObservableFunc();

    private ObservableFunc() {}

    /**
     * Always returns the same instance, never a new one.
     */
    public static Func1 create() {
        return INSTANCE;
    }

    @Override
    public Object call(Object observable) {
        return DefaultDeviceAdapter.flattenIndication((Observable)observable);
    }
}
