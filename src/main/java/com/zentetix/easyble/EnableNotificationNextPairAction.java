package com.zentetix.easyble;

import rx.functions.Action1;

/**
 * Passes a {@link DefaultDeviceAdapter.PairData} to an enableNotification callback of {@link DefaultDeviceAdapter}.
 */
final class EnableNotificationNextPairAction implements Action1 {

    private final DefaultDeviceAdapter adapter;

    private EnableNotificationNextPairAction(DefaultDeviceAdapter adapter) {
        this.adapter = adapter;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter) {
        return new EnableNotificationNextPairAction(adapter);
    }

    /**
     * Holds only the adapter; the PairData comes with each call, not at creation.
     */
    public static Action1 create(DefaultDeviceAdapter adapter) {
        return createInstance(adapter);
    }

    @Override
    public void call(Object pair) {
        // pair must be a PairData or null, otherwise ClassCastException.
        adapter.deliverNotified((DefaultDeviceAdapter.PairData)pair);
    }
}
