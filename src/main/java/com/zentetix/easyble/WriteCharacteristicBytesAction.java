package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

/**
 * Passes the bytes of a writeCharacteristic callback of {@link DefaultDeviceAdapter} on with the UUID.
 */
final class WriteCharacteristicBytesAction implements Action1 {

    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private WriteCharacteristicBytesAction(DefaultDeviceAdapter adapter, UUID uuid) {
        this.adapter = adapter;
        this.uuid = uuid;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter, UUID uuid) {
        return new WriteCharacteristicBytesAction(adapter, uuid);
    }

    /**
     * Only public way to get an instance; each call builds a new one whose adapter and UUID then
     * stay fixed.
     */
    public static Action1 create(DefaultDeviceAdapter adapter, UUID uuid) {
        return createInstance(adapter, uuid);
    }

    @Override
    public void call(Object data) {
        // data must be a byte array or null; any other type throws ClassCastException before the
        // adapter is reached.
        adapter.deliverWritten(uuid, (byte[])data);
    }
}
