// Replacement for the maker's SDK (server data kept on the device): a service appointment.
package com.valredor.sdk.model;

import java.io.Serializable;

public class SCAppointmentModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String serviceName, status, servicePersonName, createTime, appointmentTime, serviceAddress, servicePhone;

	public String getServiceName() { return serviceName; }
	public String getStatus() { return status; }
	public String getServicePersonName() { return servicePersonName; }
	public String getCreateTime() { return createTime; }
	public String getAppointmentTime() { return appointmentTime; }
	public String getServiceAddress() { return serviceAddress; }
	public String getServicePhone() { return servicePhone; }
}
