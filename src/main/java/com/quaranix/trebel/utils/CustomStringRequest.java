package com.quaranix.trebel.utils;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A GET StringRequest whose place in the queue the caller sets, so it can go before the queue's
 * normal requests.
 */
public class CustomStringRequest extends StringRequest {

	private Priority m_Priority = Priority.NORMAL;

	public CustomStringRequest(String a_ST_Url, Response.Listener<String> a_Listener, Response.ErrorListener a_ErrorListener) {
		super(a_ST_Url, a_Listener, a_ErrorListener);
	}

	public void setPriority(Priority a_Priority) {
		m_Priority = a_Priority;
	}

	@Override
	public Priority getPriority() {
		return m_Priority;
	}
}
