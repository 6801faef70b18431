/*
 * Holds an adapter and a BleStep set once when built; each call casts its argument to a byte array
 * and passes it with that step to the adapter.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

/**
 * Passes the bytes of a readCharacteristic callback of {@link DefaultDeviceAdapter} on with the step.
 */
final class ReadStepBytesAction implements Action1 {

    private final DefaultDeviceAdapter adapter;
    private final BleStep step;

    private ReadStepBytesAction(DefaultDeviceAdapter adapter, BleStep step) {
        this.adapter = adapter;
        this.step = step;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter, BleStep step) {
        return new ReadStepBytesAction(adapter, step);
    }

    public static Action1 create(DefaultDeviceAdapter adapter, BleStep step) {
        return createInstance(adapter, step);
    }

    @Override
    public void call(Object data) {
        // Any non-byte-array value throws ClassCastException before the adapter runs, while null
        // is handed on unchanged.
        adapter.logStepRead(step, (byte[])data);
    }
}
