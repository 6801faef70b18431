package com.zentetix.easyble;

import rx.functions.Action1;

/**
 * Passes a {@link DefaultDeviceAdapter.PairData} to an enableIndicator callback of {@link DefaultDeviceAdapter}.
 */
final class EnableIndicatorNextPairAction implements Action1 {

    private final DefaultDeviceAdapter adapter;

    private EnableIndicatorNextPairAction(DefaultDeviceAdapter adapter) {
        this.adapter = adapter;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter) {
        return new EnableIndicatorNextPairAction(adapter);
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
        adapter.deliverIndicated((DefaultDeviceAdapter.PairData)pair);
    }
}
