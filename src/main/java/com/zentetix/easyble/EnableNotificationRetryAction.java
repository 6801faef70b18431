package com.zentetix.easyble;

import rx.functions.Action1;

/**
 * Passes a {@link DefaultDeviceAdapter.PairData} to an enableNotification callback of {@link DefaultDeviceAdapter}.
 */
final class EnableNotificationRetryAction implements Action1 {

    private final DefaultDeviceAdapter adapter;

    private EnableNotificationRetryAction(DefaultDeviceAdapter adapter) {
        this.adapter = adapter;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter) {
        return new EnableNotificationRetryAction(adapter);
    }

    /**
     * Holds only the adapter; the PairData comes with each call, not at creation.
     */
    public static Action1 lambdaFactory$(DefaultDeviceAdapter target) {
        return createInstance(target);
    }

    @Override
    public void call(Object p1) {
        // p1 must be a PairData or null, otherwise ClassCastException.
        adapter._lambda$enableNotification$6((DefaultDeviceAdapter.PairData)p1);
    }
}
