// Replacement for the maker's SDK (server data kept on the device): a medicine of the user's schedule
// with the daily time ("HH:mm") at which it is to be taken.
package com.valredor.sdk.model;

import java.io.Serializable;

public class SCDrugModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String drugId, drugName, remindTime;

	public String getDrugId() { return drugId; }
	public String getDrugName() { return drugName; }
	public String getRemindTime() { return remindTime; }
}
