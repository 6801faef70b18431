// Replacement for the maker's SDK (server data kept on the device): a service organisation.
package com.valredor.sdk.model;

import java.io.Serializable;

public class SCCompanyModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String companyId, comCode, comCName, logo, description, remark, websiteUrl, goodAtArea, isBuy;

	public String getCompanyId() { return companyId; }
	public String getComCode() { return comCode; }
	public String getComCName() { return comCName; }
	public String getLogo() { return logo; }
	public String getDescription() { return description; }
	public String getRemark() { return remark; }
	public String getWebsiteUrl() { return websiteUrl; }
	public void setWebsiteUrl(String websiteUrl) { this.websiteUrl = websiteUrl; }
	public String getGoodAtArea() { return goodAtArea; }
	public String getIsBuy() { return isBuy; }
}
