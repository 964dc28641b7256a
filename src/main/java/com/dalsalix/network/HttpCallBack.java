/*
 * Receives the outcome of one request sent through the network handler.
 */
package com.dalsalix.network;

public interface HttpCallBack
{
	public void OnResponse(HttpRequest req,HttpResponse res);	
}
