package com.zentetix.easyble;

import rx.functions.Action1;

/**
 * Passes an error to an enableNotification callback of {@link DefaultDeviceAdapter}.
 */
final class EnableNotificationErrorAction implements Action1 {

    private final DefaultDeviceAdapter adapter;

    private EnableNotificationErrorAction(DefaultDeviceAdapter adapter) {
        this.adapter = adapter;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter) {
        return new EnableNotificationErrorAction(adapter);
    }

    /**
     * Holds only the adapter; the error comes with each call.
     */
    public static Action1 create(DefaultDeviceAdapter adapter) {
        return createInstance(adapter);
    }

    @Override
    public void call(Object throwable) {
        // A value that is not a Throwable throws ClassCastException before the adapter is reached.
        adapter.deliverNotificationError((Throwable)throwable);
    }
}
