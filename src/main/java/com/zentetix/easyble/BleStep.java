/*
 * An immutable pair: a step name, which DefaultDeviceAdapter uses in its log lines, and the UUID
 * of the characteristic that step reads.
 */
package com.zentetix.easyble;

import java.util.UUID;

/**
 * 读取序列中的一步：步骤名和要读的特征值 UUID。
 */
public class BleStep {
	private final String mName;
	private final UUID mUuid;

	public BleStep(String name, UUID uuid) {
		mName = name;
		mUuid = uuid;
	}

	public String getName() {
		return mName;
	}

	public UUID getUuid() {
		return mUuid;
	}
}
