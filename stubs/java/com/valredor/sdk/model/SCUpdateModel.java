// Replacement for the maker's SDK (server data kept on the device): an update request (app facts) and answer (latest version).
package com.valredor.sdk.model;

import java.io.Serializable;

public class SCUpdateModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String update, forceUpdate, versionName, publishTime, updateContent, appUrl, appUpdateKey, appPlatform, packageName, channel;

	public String getUpdate() { return update; }
	public void setUpdate(String update) { this.update = update; }
	public String getForceUpdate() { return forceUpdate; }
	public void setForceUpdate(String forceUpdate) { this.forceUpdate = forceUpdate; }
	public String getVersionName() { return versionName; }
	public void setVersionName(String versionName) { this.versionName = versionName; }
	public String getPublishTime() { return publishTime; }
	public String getUpdateContent() { return updateContent; }
	public String getAppUrl() { return appUrl; }
	public void setAppUrl(String appUrl) { this.appUrl = appUrl; }
	public void setAppUpdateKey(String appUpdateKey) { this.appUpdateKey = appUpdateKey; }
	public void setAppPlatform(String appPlatform) { this.appPlatform = appPlatform; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public void setChannel(String channel) { this.channel = channel; }
}
