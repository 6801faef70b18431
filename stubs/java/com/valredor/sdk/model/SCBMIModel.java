// Replacement for the maker's SDK (server data kept on the device): a weight/BMI reading.
package com.valredor.sdk.model;

import java.io.Serializable;

public class SCBMIModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId, height, weight, bmi, measureTime;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getHeight() { return height; }
	public void setHeight(String height) { this.height = height; }
	public String getWeight() { return weight; }
	public void setWeight(String weight) { this.weight = weight; }
	public String getBmi() { return bmi; }
	public void setBmi(String bmi) { this.bmi = bmi; }
	public String getMeasureTime() { return measureTime; }
	public void setMeasureTime(String measureTime) { this.measureTime = measureTime; }
}
