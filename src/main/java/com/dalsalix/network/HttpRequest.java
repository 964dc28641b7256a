/*
 * Describes one POST: target Url and Type suffix, the JSON body in Data, and an optional key.
 * GetStringEntity serialises Data, AES-encrypts it when encKey is set, and wraps the text as the
 * request entity.
 */
package com.dalsalix.network;

import android.util.Log;

import com.dalsalix.util.EasyJson;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class HttpRequest {

	public static String DEFAULT_URL="http://203.0.113.26:9000/";
	public String Url;
	public String Type;

	public String encKey;

	public EasyJson Data;
	public EasyJson Param;
	
	
	/**
	 * The endpoint becomes DEFAULT_URL followed by TypeValue.
	 */
	public HttpRequest(String TypeValue)
	{
		Url=DEFAULT_URL;
		Type=TypeValue;
		Data=new EasyJson();
		Param=new EasyJson();
	}
	public HttpRequest(String UrlValue,String TypeValue)
	{
		Url=UrlValue;
		Type=TypeValue;
		Data=new EasyJson();
	}
	
	public StringEntity GetStringEntity()
	{
		StringEntity s;
		try
		{
			String jsonStr=Data.GetJsonString();	
		
			//aes
			if(encKey!=null)
			{
				// The key's UTF-8 bytes are the AES key, so encKey must encode to 16, 24 or 32
				// bytes, otherwise init throws and this method returns null.
				byte[] keyByte = encKey.getBytes("UTF-8"); //고객키		
				byte[] IV = new byte[16]; //java 는 0 자동초기화. =-=
				Arrays.fill(IV, (byte)0x00); //하지만 이안에 뭐가 들었을지 모르니 또 초기화.
				
				Cipher cipher =Cipher.getInstance("AES/CBC/PKCS5Padding");
				SecretKeySpec keySpec = new SecretKeySpec(keyByte, "AES");
				cipher.init(Cipher.ENCRYPT_MODE, keySpec,new IvParameterSpec(IV));
				byte[] encrypted = cipher.doFinal(jsonStr.getBytes("UTF-8"));
				// ISO-8859-1 maps each byte to exactly one char, so the ciphertext survives the
				// trip into a String and back to bytes unchanged.
				jsonStr=new String(encrypted, "ISO-8859-1");
			}
			
			s = new StringEntity(jsonStr, encKey!=null ? "ISO-8859-1" : "UTF-8");
		}catch(Exception e){
			StackTraceElement[] eList= e.getStackTrace();
			Log.v("Error", eList.toString());
			// Any failure while building the body yields a null entity.
			return null;
		}
		
		s.setContentType("application/json;charset=UTF-8");
		s.setContentEncoding(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));
		
		return s;
	}
	
	
}
