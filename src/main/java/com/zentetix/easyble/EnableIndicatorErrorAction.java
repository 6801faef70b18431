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
    public static Action1 create(DefaultDeviceAdapter adapter) {
        return createInstance(adapter);
    }

    @Override
    public void call(Object throwable) {
        // A value that is not a Throwable throws ClassCastException here.
        adapter.deliverIndicationError((Throwable)throwable);
    }
}
