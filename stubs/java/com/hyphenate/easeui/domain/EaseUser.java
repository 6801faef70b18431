// Stand-in for Hyphenate EaseUI's EaseUser: a chat contact's profile as the app fills it in.
package com.hyphenate.easeui.domain;

/**
 * Plain profile fields with setters and getters that do nothing else; unlike EaseUI's EaseUser,
 * which compares and hashes by username, no equals or hashCode is defined, so two profiles match
 * only when they are the same object.
 */
public class EaseUser {
	private String mUsername, mNick, mHeader, mAccount, mUserId, mAvatar, mUserType, mEaseUser, mName;
	private String mGender, mEcgDiseaseType, mPressureDiseaseType, mGlucoseDiseaseType, mBirth;
	private String mChainComCodeName, mIsCSE;

	public void setChainComCodeName(String chainComCodeName) {
		mChainComCodeName = chainComCodeName;
	}

	public void setIsCSE(String isCSE) {
		mIsCSE = isCSE;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public String getNick() {
		return mNick;
	}

	public void setNick(String nick) {
		mNick = nick;
	}

	public String getHeader() {
		return mHeader;
	}

	public void setHeader(String header) {
		mHeader = header;
	}

	public String getAccount() {
		return mAccount;
	}

	public void setAccount(String account) {
		mAccount = account;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getAvatar() {
		return mAvatar;
	}

	public void setAvatar(String avatar) {
		mAvatar = avatar;
	}

	public String getUserType() {
		return mUserType;
	}

	public void setUserType(String userType) {
		mUserType = userType;
	}

	public String getEaseUser() {
		return mEaseUser;
	}

	public void setEaseUser(String easeUser) {
		mEaseUser = easeUser;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getGender() {
		return mGender;
	}

	public void setGender(String gender) {
		mGender = gender;
	}

	public String getEcgDiseaseType() {
		return mEcgDiseaseType;
	}

	public void setEcgDiseaseType(String ecgDiseaseType) {
		mEcgDiseaseType = ecgDiseaseType;
	}

	public String getPressureDiseaseType() {
		return mPressureDiseaseType;
	}

	public void setPressureDiseaseType(String pressureDiseaseType) {
		mPressureDiseaseType = pressureDiseaseType;
	}

	public String getGlucoseDiseaseType() {
		return mGlucoseDiseaseType;
	}

	public void setGlucoseDiseaseType(String glucoseDiseaseType) {
		mGlucoseDiseaseType = glucoseDiseaseType;
	}

	public String getBirth() {
		return mBirth;
	}

	public void setBirth(String birth) {
		mBirth = birth;
	}
}
