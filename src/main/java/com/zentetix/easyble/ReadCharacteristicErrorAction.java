package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

/**
 * Passes an error of a readCharacteristic callback of {@link DefaultDeviceAdapter} on with the UUID.
 */
final class ReadCharacteristicErrorAction implements Action1 {

    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private ReadCharacteristicErrorAction(DefaultDeviceAdapter adapter, UUID uuid) {
        this.adapter = adapter;
        this.uuid = uuid;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter, UUID uuid) {
        return new ReadCharacteristicErrorAction(adapter, uuid);
    }

    /**
     * Each call builds a new instance; its UUID goes with every error passed on.
     */
    public static Action1 create(DefaultDeviceAdapter adapter, UUID uuid) {
        return createInstance(adapter, uuid);
    }

    @Override
    public void call(Object throwable) {
        // A value that is not a Throwable fails the cast with ClassCastException; null is passed on
        // unchanged.
        adapter.deliverReadError(uuid, (Throwable)throwable);
    }
}
