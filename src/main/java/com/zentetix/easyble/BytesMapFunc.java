/*
 * Binds an adapter and a UUID once at construction; each call casts the incoming value to a byte
 * array, hands it with that UUID to the adapter, and returns the adapter's result.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Func1;

/**
 * Maps bytes through the toNotificationPair callback of {@link DefaultDeviceAdapter} with the UUID.
 */
final class BytesMapFunc implements Func1 {

    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private BytesMapFunc(DefaultDeviceAdapter adapter, UUID uuid) {
        this.adapter = adapter;
        this.uuid = uuid;
    }

    private static Func1 createInstance(DefaultDeviceAdapter adapter, UUID uuid) {
        return new BytesMapFunc(adapter, uuid);
    }

    public static Func1 create(DefaultDeviceAdapter adapter, UUID uuid) {
        return createInstance(adapter, uuid);
    }

    @Override
    public Object call(Object data) {
        // Any value that is not a byte array throws ClassCastException here, while null reaches
        // the adapter.
        return adapter.toNotificationPair(uuid, (byte[])data);
    }
}
