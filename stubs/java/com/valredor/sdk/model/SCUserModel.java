// Replacement for the maker's SDK (server data kept on the device): a member's account and profile.
package com.valredor.sdk.model;

import java.io.Serializable;

public class SCUserModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId, phone, name, nickName, avatar, gender, birth, height, easeUser, easePwd, firstLogin, chainComCode, serviceComCode, companyId, servicePersonId, dataIntegrity;

	public String getUserId() { return userId; }
	public String getPhone() { return phone; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
	public String getBirth() { return birth; }
	public void setBirth(String birth) { this.birth = birth; }
	public String getHeight() { return height; }
	public void setHeight(String height) { this.height = height; }
	public String getEaseUser() { return easeUser; }
	public String getEasePwd() { return easePwd; }
	public String getFirstLogin() { return firstLogin; }
	public String getChainComCode() { return chainComCode; }
	public String getServiceComCode() { return serviceComCode; }
	public void setServiceComCode(String serviceComCode) { this.serviceComCode = serviceComCode; }
	public String getCompanyId() { return companyId; }
	public void setCompanyId(String companyId) { this.companyId = companyId; }
	public String getServicePersonId() { return servicePersonId; }
	public String getDataIntegrity() { return dataIntegrity; }
}
