package com.zentetix.easyble;

import com.polidea.rxandroidble.RxBleConnection;

import rx.functions.Action1;

/**
 * Passes an {@link RxBleConnection} to a setupConnection callback of {@link DefaultDeviceAdapter}.
 */
final class SetupConnectionAction implements Action1 {

    private final DefaultDeviceAdapter adapter;

    private SetupConnectionAction(DefaultDeviceAdapter adapter) {
        this.adapter = adapter;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter) {
        return new SetupConnectionAction(adapter);
    }

    /**
     * Holds only the adapter; the connection comes with each call, not at creation.
     */
    public static Action1 lambdaFactory$(DefaultDeviceAdapter target) {
        return createInstance(target);
    }

    @Override
    public void call(Object p1) {
        // p1 must be an RxBleConnection or null, otherwise ClassCastException.
        adapter._lambda$setupConnection$15((RxBleConnection)p1);
    }
}
