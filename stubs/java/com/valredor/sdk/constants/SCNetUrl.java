// Replacement for the maker's SDK (server data kept on the device): the server's addresses, read from
// the system property "valredor.server" (default: this machine).
package com.valredor.sdk.constants;

public class SCNetUrl {
	public static final String SCURL_BASEIP = System.getProperty("valredor.server", "http://127.0.0.1:8080");
	public static final String SCURL_BASIS = SCURL_BASEIP;
}
