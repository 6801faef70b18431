/*
 * Stores an adapter and a BleStep at construction; every call casts the incoming value to a byte
 * array and gives it with that step to the adapter.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

/**
 * Passes the bytes of a readCharacteristic callback of {@link DefaultDeviceAdapter} on with the step.
 */
final class ReadStepDataAction implements Action1 {

    private final DefaultDeviceAdapter adapter;
    private final BleStep step;

    private ReadStepDataAction(DefaultDeviceAdapter adapter, BleStep step) {
        this.adapter = adapter;
        this.step = step;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter, BleStep step) {
        return new ReadStepDataAction(adapter, step);
    }

    public static Action1 create(DefaultDeviceAdapter adapter, BleStep step) {
        return createInstance(adapter, step);
    }

    @Override
    public void call(Object data) {
        // A value of any other type throws ClassCastException here, while null reaches the adapter
        // as is.
        adapter.deliverStepRead(step, (byte[])data);
    }
}
