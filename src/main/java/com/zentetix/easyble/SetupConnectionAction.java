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
    public static Action1 create(DefaultDeviceAdapter adapter) {
        return createInstance(adapter);
    }

    @Override
    public void call(Object connection) {
        // connection must be an RxBleConnection or null, otherwise ClassCastException.
        adapter.deliverConnected((RxBleConnection)connection);
    }
}
