package com.zentetix.easyble;

import java.util.UUID;

import rx.Observable;
import rx.functions.Action1;

/**
 * Passes an {@link Observable} to a nested callback of {@link DefaultDeviceAdapter} with the UUID.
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

    /**
     * New instance per call, bound for life to this adapter and UUID.
     */
    public static Action1 lambdaFactory$(DefaultDeviceAdapter target, UUID uuid) {
        return createInstance(target, uuid);
    }

    /**
     * The warning is suppressed because p1 is cast to the raw Observable type, so its element type
     * is not checked here.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void call(Object p1) {
        adapter._lambda$null$8(uuid, (Observable)p1);
    }
}
