/*
 * Keeps an adapter and a UUID fixed from construction; each call casts its argument to a byte
 * array, passes it with that UUID to the adapter, and returns whatever the adapter gives back.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Func1;

/**
 * Maps bytes through the toIndicationPair callback of {@link DefaultDeviceAdapter} with the UUID.
 */
final class NestedBytesFunc implements Func1 {

    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private NestedBytesFunc(DefaultDeviceAdapter adapter, UUID uuid) {
        this.adapter = adapter;
        this.uuid = uuid;
    }

    private static Func1 createInstance(DefaultDeviceAdapter adapter, UUID uuid) {
        return new NestedBytesFunc(adapter, uuid);
    }

    public static Func1 create(DefaultDeviceAdapter adapter, UUID uuid) {
        return createInstance(adapter, uuid);
    }

    @Override
    public Object call(Object data) {
        // A non-byte-array argument throws ClassCastException before the adapter runs, while null
        // reaches the adapter.
        return adapter.toIndicationPair(uuid, (byte[])data);
    }
}
