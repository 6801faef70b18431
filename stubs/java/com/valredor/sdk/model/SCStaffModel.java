// Replacement for the maker's SDK (server data kept on the device): a service staff member.
package com.valredor.sdk.model;

import java.io.Serializable;

public class SCStaffModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId, name, easeUser;

	public String getUserId() { return userId; }
	public String getName() { return name; }
	public String getEaseUser() { return easeUser; }
}
