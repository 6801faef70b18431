/*
 * Captures an adapter and a UUID when created; every call casts the incoming value to a byte array
 * and gives it with that UUID to the adapter, returning nothing.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

/**
 * Passes the bytes of a readCharacteristic callback of {@link DefaultDeviceAdapter} on with the UUID.
 */
final class ReadCharacteristicDataAction implements Action1 {

    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private ReadCharacteristicDataAction(DefaultDeviceAdapter adapter, UUID uuid) {
        this.adapter = adapter;
        this.uuid = uuid;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter, UUID uuid) {
        return new ReadCharacteristicDataAction(adapter, uuid);
    }

    public static Action1 create(DefaultDeviceAdapter adapter, UUID uuid) {
        return createInstance(adapter, uuid);
    }

    @Override
    public void call(Object data) {
        // A value that is not a byte array throws ClassCastException here, while null reaches the
        // adapter as is.
        adapter.deliverRead(uuid, (byte[])data);
    }
}
