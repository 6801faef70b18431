package com.zentetix.easyble;

import rx.functions.Action1;

/**
 * Passes an error to an enableIndicator callback of {@link DefaultDeviceAdapter}.
 */
final class EnableIndicatorErrorAction implements Action1 {

    private final DefaultDeviceAdapter adapter;

    private EnableIndicatorErrorAction(DefaultDeviceAdapter adapter) {
        this.adapter = adapter;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter) {
        return new EnableIndicatorErrorAction(adapter);
    }

    /**
     * Holds only the adapter; the error comes with each call.
     */
    public static Action1 lambdaFactory$(DefaultDeviceAdapter target) {
        return createInstance(target);
    }

    @Override
    public void call(Object p1) {
        // A p1 that is not a Throwable throws ClassCastException here.
        adapter._lambda$enableIndicator$14((Throwable)p1);
    }
}
