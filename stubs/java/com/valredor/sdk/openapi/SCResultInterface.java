// Replacement for the maker's SDK (server data kept on the device): the answer callback, called on the
// main thread after the request returns; onFinish follows onSuccess or onFailure.
package com.valredor.sdk.openapi;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;

public interface SCResultInterface {
	<T> void onSuccess(T t, SCSuccess scSuccess, SCError scError);

	void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable);

	void onFinish(SCSuccess scSuccess, SCError scError);

	void onCancle(SCSuccess scSuccess, SCError scError);
}
