// Replacement for the maker's SDK (server data kept on the device): request options.
package com.valredor.sdk.openapi;

public class SCEnum {
	public enum STYLE_GETDATA {
		SERVERONLY
	}
}
