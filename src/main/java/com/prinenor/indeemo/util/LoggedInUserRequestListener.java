/*
 * Base RoboSpice listener for web service calls made for a logged-in user. Failures are only
 * logged. A successful result whose error code says the user is not logged in makes the activity
 * log out.
 */
package com.prinenor.indeemo.util;

import android.util.Log;

import com.prinenor.indeemo.activity.ActionBarActivitySpiced;
import com.prinenor.indeemo.enums.ErrorCodes;
import com.prinenor.indeemo.models.ws.ModelWithError;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public abstract class LoggedInUserRequestListener<T extends ModelWithError> implements RequestListener<T> {

	protected String TAG = getClass().getSimpleName();
	protected ActionBarActivitySpiced activity;

	public LoggedInUserRequestListener(ActionBarActivitySpiced activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestFailure(SpiceException e) {
		Log.e(TAG, "WS request error", e);
	}

	@Override
	public void onRequestSuccess(T result) {
		// The server's code string must equal the enum constant's toString text exactly. A result
		// with no error object triggers nothing.
		if (result.error != null && ErrorCodes._ERROR_WS_USER_IS_NOT_LOGGED_IN.toString().equals(result.error.code)) {
			activity.logout();
		}
	}

}
