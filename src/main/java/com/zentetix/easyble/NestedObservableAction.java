/*
 * Holds an adapter and a UUID set once at construction; each call casts its argument to an
 * Observable and passes it with that UUID to the adapter, returning nothing.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.Observable;
import rx.functions.Action1;

/**
 * Passes an {@link Observable} to the logIndicationSetUp callback of {@link DefaultDeviceAdapter} with the UUID.
 */
final class NestedObservableAction implements Action1 {

    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private NestedObservableAction(DefaultDeviceAdapter adapter, UUID uuid) {
        this.adapter = adapter;
        this.uuid = uuid;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter, UUID uuid) {
        return new NestedObservableAction(adapter, uuid);
    }

    public static Action1 create(DefaultDeviceAdapter adapter, UUID uuid) {
        return createInstance(adapter, uuid);
    }

    @Override
    public void call(Object observable) {
        // A value that is not an Observable throws ClassCastException here, while null is handed
        // to the adapter as is.
        adapter.logIndicationSetUp(uuid, (Observable)observable);
    }
}
