/*
 * Sends one JSON-bodied HTTP POST at a time on a background AsyncTask and hands the result to a
 * callback. Send stores the request and callback in static fields. doInBackground posts to Url
 * plus Type, AES-decrypts the body when a key is set and parses it as JSON. onPostExecute clears
 * the static state before calling the callback. While a request is pending, any further Send is
 * answered at once with an error response instead of being queued.
 */
package com.dalsalix.network;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpNetworkHandler {	
	private static HttpAsyncTask task;
	private static HttpCallBack listener;
	private static HttpRequest savedReq;
	
	public static void Send(HttpRequest req,HttpCallBack callback)
	{		
		// savedReq is non-null from Send until onPostExecute, so it marks a request in flight; the
		// rejected caller still gets its own request back in ReqData.
		if(savedReq!=null)
		{
			HttpResponse res=new HttpResponse( new Exception("Already task is in="+savedReq.Type) );
			res.ReqData=req;
			
			callback.OnResponse(res.ReqData, res);
		}else
		{
			listener=callback;
			savedReq=req;
			
			task=new HttpAsyncTask();
			task.execute(savedReq);
		}
	}
	
	public static class HttpAsyncTask extends AsyncTask<HttpRequest,Void,HttpResponse>
	{
		
		@SuppressLint("NewApi") @Override
		protected HttpResponse doInBackground(HttpRequest... params) { /*입력값 1개입니다.*/
			HttpResponse output=null;
			
			// Only params[0] is read; Send always executes the task with exactly one request.
			HttpRequest req=params[0];
			HttpClient client=new DefaultHttpClient();
			
			Log.v("HttpNetworkHandler", "="+req.Url+req.Type+"=");
			
			// Type is concatenated straight onto Url with nothing in between, so Url has to end
			// with its own separator such as a slash.
			HttpPost post=new HttpPost(req.Url+req.Type);
			post.setEntity(req.GetStringEntity());//기본으로 해야됨.=-=
			
			try{
				
				org.apache.http.HttpResponse response = client.execute(post);
				int resultCode=response.getStatusLine().getStatusCode();
				
				// Any 2xx status counts as success; every other code becomes an exception response
				// and the body is not read.
				if(resultCode>= 200 && resultCode<300) //http sucess
				{
					String responseText=EntityUtils.toString(response.getEntity());

					//aes decrypt
					String results=responseText;
					
					if(req.encKey!=null)
					{
						byte[] keyByte = req.encKey.getBytes("UTF-8");
						byte[] IV = new byte[16]; //java 는 0 자동초기화. =-=
						Arrays.fill(IV, (byte)0x00); //하지만 이안에 뭐가 들었을지 모르니 또 초기화.

						Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
						SecretKeySpec keySpec = new SecretKeySpec(keyByte, "AES");
						cipher.init(Cipher.DECRYPT_MODE, keySpec,new IvParameterSpec(IV));
						// The body text is turned back into bytes with ISO-8859-1, matching how
						// GetStringEntity maps each ciphertext byte to one char.
						byte[] decrypted = cipher.doFinal(results.getBytes("ISO-8859-1"));
						results=new String(decrypted);						
					}

					JSONObject job=new JSONObject(results);//여기 에러 날 가능성있음.

					output=new HttpResponse(req, job, responseText);
					
				}else//error
				{
					output=new HttpResponse( new Exception("Error HttpCode="+resultCode));
				}
				
			}catch(ClientProtocolException e){
				e.printStackTrace();				
				output=new HttpResponse( e );
			}catch(ParseException e){
				e.printStackTrace();				
				output=new HttpResponse( e );
			}catch(IOException e){
				e.printStackTrace();
				output=new HttpResponse( e );
			}catch(Exception e){
				e.printStackTrace();
				output=new HttpResponse( e );
			}
			// Every path, success or error, sets ReqData so the callback can tell which request
			// this result answers.
			output.ReqData=req;
			return output;
		}
				
		@Override
		protected void onPostExecute(HttpResponse result) {	
			
			// State is cleared before the callback runs so the callback can call Send again
			// without being rejected; listener is copied first because it is nulled here.
			savedReq=null;
			task=null;
			HttpCallBack tempCallback=listener;
			listener=null;
			tempCallback.OnResponse(result.ReqData, result);
			
		}//end of onPostExecute
		
	}//end of HttpAsyncTask
	

}
