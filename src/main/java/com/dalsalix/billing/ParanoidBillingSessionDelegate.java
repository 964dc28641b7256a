/*
 * Callback receiving a finished session; exception is set on failure.
 */
package com.dalsalix.billing;

public interface ParanoidBillingSessionDelegate {
	void OnSessionResponse(ParanoidBillingSession sessionData);
}
