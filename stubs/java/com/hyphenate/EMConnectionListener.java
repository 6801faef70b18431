// Stand-in for the Hyphenate chat SDK's EMConnectionListener: chat connection made or lost (206 signed
// in elsewhere, 207 account removed, other codes a lost connection).
package com.hyphenate;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
