// Replacement for the maker's SDK (server data kept on the device): a blood glucose reading (measureType "1" fasting, "2" after meal).
package com.valredor.sdk.model;

import java.io.Serializable;

public class SCBloodGlucoseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId, glucose, measureTime, measureType, source;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getGlucose() { return glucose; }
	public void setGlucose(String glucose) { this.glucose = glucose; }
	public String getMeasureTime() { return measureTime; }
	public void setMeasureTime(String measureTime) { this.measureTime = measureTime; }
	public String getMeasureType() { return measureType; }
	public void setMeasureType(String measureType) { this.measureType = measureType; }
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
}
