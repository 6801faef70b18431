// Replacement for the maker's SDK (server data kept on the device): a promotion.
package com.valredor.sdk.model;

import java.io.Serializable;

public class SCExtensionModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String status, picUrl, url, activityDescription;

	public String getStatus() { return status; }
	public String getPicUrl() { return picUrl; }
	public String getUrl() { return url; }
	public String getActivityDescription() { return activityDescription; }
}
