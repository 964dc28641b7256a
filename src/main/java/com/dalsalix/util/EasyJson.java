/*
 * Wraps a JSONObject with typed getters and setters that catch JSON errors. Decode calls return
 * the caller's default when the key is absent. Encode calls print and skip a failed put. DecodeRes
 * calls read from a nested "Res" object. HttpRequest serialises its body through GetJsonString,
 * and HttpResponse wraps the parsed reply in one.
 */
package com.dalsalix.util;

import org.json.JSONObject;

public class EasyJson {

	private JSONObject Data;
	
	public EasyJson()
	{
		Data=new JSONObject();
	}
	
	public EasyJson(JSONObject obj)
	{
		Data=obj;
	}
	/**
	 * If the text does not parse, the error is only printed and Data stays null.
	 */
	public EasyJson(String data)
	{		
		try
		{
			 Data=new JSONObject(data);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public String GetJsonString(){
		return Data.toString();
	}
	
	public String DecodeStr(String name,String defaultValue)
	{
		// has() is checked first, so a missing key returns defaultValue unchanged; for example
		// DecodeStr("name", "x") on {} gives "x".
		if(Data.has(name))
		{
			try
			{
				defaultValue = Data.getString(name);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return defaultValue;
	}
	
	public int DecodeInt(String name,int defaultValue)
	{
		if(Data.has(name))
		{
			try
			{
				// When the key exists but cannot be read as an int, the result is -1, not
				// defaultValue; for example {"n":"abc"} gives -1 even with default 5, while
				// {"n":"7"} is coerced to 7.
				defaultValue = Data.getInt(name);
			}catch(Exception e)
			{
				e.printStackTrace();
				defaultValue=-1;
			}
		}
		return defaultValue;
	}
	public long DecodeInt64(String name,long defaultValue)
	{
		if(Data.has(name))
		{
			try
			{
				defaultValue = Data.getLong(name);
			}catch(Exception e)
			{
				e.printStackTrace();
				defaultValue=-1;
			}
		}
		return defaultValue;
	}
	public double DecodeDouble(String name,double defaultValue)
	{
		if(Data.has(name))
		{
			try
			{
				// A present but unreadable value yields 0.0 here, and false in DecodeBoolean
				// below.
				defaultValue = Data.getDouble(name);
			}catch(Exception e)
			{
				e.printStackTrace();
				defaultValue=0.0;
			}
		}
		return defaultValue;
	}
	public boolean DecodeBoolean(String name,boolean defaultValue)
	{
		if(Data.has(name))
		{
			try
			{
				defaultValue = Data.getBoolean(name);
			}catch(Exception e)
			{
				e.printStackTrace();
				defaultValue=false;
			}
		}
		return defaultValue;
	}
	
	
	public void EncodeStr(String name, String value)
	{
		try {
			// A failed put, such as one with a null name, is printed and skipped, leaving Data as
			// it was.
			Data.put(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void EncodeInt(String name, int value)
	{
		try {
			Data.put(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void EncodeInt64(String name, long value)
	{
		try {
			Data.put(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void EncodeBool(String name, boolean value)
	{
		try {
			Data.put(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void EncodeDouble(String name, double value)
	{
		try {
			// A NaN or infinite value makes put throw, so such a value is never stored.
			Data.put(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	// Readers for fields inside the "Res" object
	
	public String DecodeResStr(String name,String defaultValue)
	{
		try
		{
			// These skip the has check: a missing "Res" object, a missing key or a wrong type all
			// land in the catch and return defaultValue. For example, DecodeResInt("id", 0) gives
			// 3 on {"Res":{"id":3}} and 0 on {}.
			JSONObject resData = Data.getJSONObject("Res");			
			defaultValue = resData.getString(name);
		}catch(Exception e)
		{
			e.printStackTrace();
		}		
		return defaultValue;
	}
	
	public int DecodeResInt(String name,int defaultValue)
	{
		try
		{
			JSONObject resData = Data.getJSONObject("Res");			
			defaultValue = resData.getInt(name);
		}catch(Exception e)
		{
			e.printStackTrace();
		}		
		return defaultValue;
	}
	public long DecodeResInt64(String name,long defaultValue)
	{
		try
		{
			JSONObject resData = Data.getJSONObject("Res");			
			defaultValue = resData.getLong(name);
		}catch(Exception e)
		{
			e.printStackTrace();
		}		
		return defaultValue;
	}
	
	public double DecodeResDouble(String name,double defaultValue)
	{
		try
		{
			JSONObject resData = Data.getJSONObject("Res");			
			defaultValue = resData.getDouble(name);
		}catch(Exception e)
		{
			e.printStackTrace();
		}		
		return defaultValue;
	}
	
	public boolean DecodeResBoolean(String name,boolean defaultValue)
	{
		try
		{
			JSONObject resData = Data.getJSONObject("Res");			
			defaultValue = resData.getBoolean(name);
		}catch(Exception e)
		{
			e.printStackTrace();
		}		
		return defaultValue;
	}
	
	
	
}
