package com.zentetix.easyble;

import rx.functions.Action1;

/**
 * Passes an error of a readCharacteristic callback of {@link DefaultDeviceAdapter} on with the step.
 */
final class ReadStepErrorAction implements Action1 {

    private final DefaultDeviceAdapter adapter;
    private final BleStep step;

    private ReadStepErrorAction(DefaultDeviceAdapter adapter, BleStep step) {
        this.adapter = adapter;
        this.step = step;
    }

    private static Action1 createInstance(DefaultDeviceAdapter adapter, BleStep step) {
        return new ReadStepErrorAction(adapter, step);
    }

    /**
     * Returns a fresh instance bound to the given adapter and step.
     */
    public static Action1 create(DefaultDeviceAdapter adapter, BleStep step) {
        return createInstance(adapter, step);
    }

    @Override
    public void call(Object throwable) {
        // A value that is not a Throwable fails the cast with ClassCastException before the adapter
        // sees it.
        adapter.deliverStepError(step, (Throwable)throwable);
    }
}
