// Replacement for the maker's SDK (server data kept on the device): a purchased service.
package com.valredor.sdk.model;

import java.io.Serializable;

public class SCPurchseServiceModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String serviceName, status, organizationName, purchaseTime, endTime, balance, servicePic;

	public String getServiceName() { return serviceName; }
	public String getStatus() { return status; }
	public String getOrganizationName() { return organizationName; }
	public String getPurchaseTime() { return purchaseTime; }
	public String getEndTime() { return endTime; }
	public String getBalance() { return balance; }
	public String getServicePic() { return servicePic; }
}
