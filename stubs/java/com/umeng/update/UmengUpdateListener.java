// Stand-in for Umeng's UmengUpdateListener: the result of an update check (0 update, 1 none, 2 no
// WiFi, 3 time-out).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
