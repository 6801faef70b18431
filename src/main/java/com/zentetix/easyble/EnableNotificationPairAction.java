package com.zentetix.easyble;

import rx.functions.Action1;

/**
 * Passes a {@link DefaultDeviceAdapter.PairData} to an enableNotification callback of {@link DefaultDeviceAdapter}.
 */
final class EnableNotificationPairAction implements Action1 {

    private final DefaultDeviceAdapter adapter;

    private EnableNotificationPairAction(DefaultDeviceAdapter adapter) {
        this.adapter = adapter;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter) {
        return new EnableNotificationPairAction(adapter);
    }

    /**
     * Holds only the adapter, so the PairData comes with each call rather than being fixed at
     * creation.
     */
    public static Action1 create(DefaultDeviceAdapter adapter) {
        return createInstance(adapter);
    }

    @Override
    public void call(Object pair) {
        // pair must be a PairData or null, otherwise ClassCastException.
        adapter.logNotified((DefaultDeviceAdapter.PairData)pair);
    }
}
