package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

/**
 * Passes an error of a writeCharacteristic callback of {@link DefaultDeviceAdapter} on with the UUID.
 */
final class WriteCharacteristicErrorAction implements Action1 {

    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private WriteCharacteristicErrorAction(DefaultDeviceAdapter adapter, UUID uuid) {
        this.adapter = adapter;
        this.uuid = uuid;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter, UUID uuid) {
        return new WriteCharacteristicErrorAction(adapter, uuid);
    }

    /**
     * Each call builds a new instance bound to this adapter and UUID; both fields are final.
     */
    public static Action1 create(DefaultDeviceAdapter adapter, UUID uuid) {
        return createInstance(adapter, uuid);
    }

    @Override
    public void call(Object throwable) {
        // A value that is not a Throwable throws ClassCastException here; null is passed on as is.
        adapter.deliverWriteError(uuid, (Throwable)throwable);
    }
}
