/*
 * Fixes an adapter and a UUID at construction; each call casts its argument to a byte array and
 * passes it with that UUID to the adapter, returning nothing.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

/**
 * Passes the bytes of a readCharacteristic callback of {@link DefaultDeviceAdapter} on with the UUID.
 */
final class ReadCharacteristicBytesAction implements Action1 {

    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private ReadCharacteristicBytesAction(DefaultDeviceAdapter adapter, UUID uuid) {
        this.adapter = adapter;
        this.uuid = uuid;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter, UUID uuid) {
        return new ReadCharacteristicBytesAction(adapter, uuid);
    }

    public static Action1 create(DefaultDeviceAdapter adapter, UUID uuid) {
        return createInstance(adapter, uuid);
    }

    @Override
    public void call(Object data) {
        // Any other type throws ClassCastException before the adapter sees it, while null is
        // passed on unchanged.
        adapter.logRead(uuid, (byte[])data);
    }
}
