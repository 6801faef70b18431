package com.zentetix.easyble;

import com.polidea.rxandroidble.RxBleConnection;

import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;

/**
 * Maps an {@link RxBleConnection} through an enableIndicator callback of {@link DefaultDeviceAdapter}.
 */
final class EnableIndicatorConnectionFunc implements Func1 {

    private final DefaultDeviceAdapter adapter;
    /**
     * Both arrays are kept by reference, not copied, so changes made to them after creation are
     * seen by later calls.
     */
    private final Observable[] observables;
    private final UUID[] uuids;

    private EnableIndicatorConnectionFunc(DefaultDeviceAdapter adapter, UUID[] uuids, Observable[] observables) {
        this.adapter = adapter;
        this.uuids = uuids;
        this.observables = observables;
    }

    private static Func1 createInstance(DefaultDeviceAdapter adapter, UUID[] uuids, Observable[] observables) {
        return new EnableIndicatorConnectionFunc(adapter, uuids, observables);
    }

    /**
     * Arguments are uuids first, then observables, the same order in which they are passed to the
     * adapter.
     */
    public static Func1 create(DefaultDeviceAdapter adapter, UUID[] uuids, Observable[] observables) {
        return createInstance(adapter, uuids, observables);
    }

    @Override
    public Object call(Object connection) {
        // connection must be an RxBleConnection or null; the adapter's result is returned unchanged.
        return adapter.setUpIndications(uuids, observables, (RxBleConnection)connection);
    }
}
