// Stand-in for Umeng's UpdateResponse: the fields CheckUpdate reads about a newer version.
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
	public String size;
	public String target_size;
	public boolean delta;
}
