// Replacement for the maker's SDK (server data kept on the device): a blood pressure reading.
package com.valredor.sdk.model;

import java.io.Serializable;

public class SCBloodPressureModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId, systolic, diastolic, pulse, measureTime, source;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getSystolic() { return systolic; }
	public void setSystolic(String systolic) { this.systolic = systolic; }
	public String getDiastolic() { return diastolic; }
	public void setDiastolic(String diastolic) { this.diastolic = diastolic; }
	public String getPulse() { return pulse; }
	public void setPulse(String pulse) { this.pulse = pulse; }
	public String getMeasureTime() { return measureTime; }
	public void setMeasureTime(String measureTime) { this.measureTime = measureTime; }
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
}
