// Replacement for the maker's SDK (server data kept on the device): a device type of the catalogue.
package com.valredor.sdk.model;

import java.io.Serializable;
import java.util.List;

public class SCDeviceModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<SCDeviceDetailModel> deviceModelList;

	public List<SCDeviceDetailModel> getDeviceModelList() { return deviceModelList; }
}
