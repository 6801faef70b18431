// Replacement for the maker's SDK (server data kept on the device): the chat profile of a chat account.
package com.valredor.sdk.model;

import java.io.Serializable;

public class SCEaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String account, userId, avatar, userType, easeUser, name, nickName, gender, birth, ecgDiseaseType, pressureDiseaseType, glucoseDiseaseType, serviceComName, isCSE;

	public String getAccount() { return account; }
	public String getUserId() { return userId; }
	public String getAvatar() { return avatar; }
	public String getUserType() { return userType; }
	public String getEaseUser() { return easeUser; }
	public String getName() { return name; }
	public String getNickName() { return nickName; }
	public String getGender() { return gender; }
	public String getBirth() { return birth; }
	public String getEcgDiseaseType() { return ecgDiseaseType; }
	public String getPressureDiseaseType() { return pressureDiseaseType; }
	public String getGlucoseDiseaseType() { return glucoseDiseaseType; }
	public String getServiceComName() { return serviceComName; }
	public String getIsCSE() { return isCSE; }
}
