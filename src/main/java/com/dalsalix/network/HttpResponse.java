/*
 * Holds either a parsed JSON result with its raw body text, or the exception that ended a request,
 * together with the request it answers.
 */
package com.dalsalix.network;

import com.dalsalix.util.EasyJson;

import org.json.JSONObject;

public class HttpResponse 
{
	
	
	public HttpRequest ReqData;
	
	public String rawStr;
	public EasyJson Data;
	public Exception exception;
	
	public HttpResponse(Exception eValue)
	{
		exception=eValue;
	}
	
	public HttpResponse(HttpRequest req,JSONObject resultData,String rawStrValue)
	{
		ReqData=req;
		Data	=new EasyJson(resultData);
		rawStr  =rawStrValue;
	}
	
	
}
