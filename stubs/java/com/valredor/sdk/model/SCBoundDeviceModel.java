// Replacement for the maker's SDK (server data kept on the device): a device bound to a member.
package com.valredor.sdk.model;

import java.io.Serializable;

public class SCBoundDeviceModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId, deviceName, deviceAlias, deviceType, deviceVendor, deviceModel, deviceModelAlias, deviceSn, deviceMac, deviceScanedName;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getDeviceName() { return deviceName; }
	public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
	public String getDeviceAlias() { return deviceAlias; }
	public void setDeviceAlias(String deviceAlias) { this.deviceAlias = deviceAlias; }
	public String getDeviceType() { return deviceType; }
	public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
	public String getDeviceVendor() { return deviceVendor; }
	public void setDeviceVendor(String deviceVendor) { this.deviceVendor = deviceVendor; }
	public String getDeviceModel() { return deviceModel; }
	public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
	public String getDeviceModelAlias() { return deviceModelAlias; }
	public void setDeviceModelAlias(String deviceModelAlias) { this.deviceModelAlias = deviceModelAlias; }
	public String getDeviceSn() { return deviceSn; }
	public void setDeviceSn(String deviceSn) { this.deviceSn = deviceSn; }
	public String getDeviceMac() { return deviceMac; }
	public void setDeviceMac(String deviceMac) { this.deviceMac = deviceMac; }
	public String getDeviceScanedName() { return deviceScanedName; }
	public void setDeviceScanedName(String deviceScanedName) { this.deviceScanedName = deviceScanedName; }
}
