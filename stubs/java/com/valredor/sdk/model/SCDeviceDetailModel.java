// Replacement for the maker's SDK (server data kept on the device): one supported device model of the catalogue.
package com.valredor.sdk.model;

import java.io.Serializable;

public class SCDeviceDetailModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String deviceName, deviceType, deviceTypeName, devicePic, deviceScanType, deviceBoundType, deviceVender, deviceModel, deviceModelAlias;

	public String getDeviceName() { return deviceName; }
	public String getDeviceType() { return deviceType; }
	public String getDeviceTypeName() { return deviceTypeName; }
	public String getDevicePic() { return devicePic; }
	public String getDeviceScanType() { return deviceScanType; }
	public String getDeviceBoundType() { return deviceBoundType; }
	public String getDeviceVender() { return deviceVender; }
	public String getDeviceModel() { return deviceModel; }
	public String getDeviceModelAlias() { return deviceModelAlias; }
}
