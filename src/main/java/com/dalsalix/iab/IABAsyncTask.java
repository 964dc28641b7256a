/*
 * Runs one Google Play billing service request off the UI thread, carrying its inputs and results
 * in a single IABData object. doInBackground dispatches on data.type to a Perform method, which
 * calls the service bound by IABHelper through data.parent.mService and writes parsed results or
 * an exception back into the same object. onPostExecute then passes that object, on the UI thread,
 * to the helper's OnResponse, which calls the waiting callback. Exceptions inside the Perform
 * methods are caught and stored, so callers check data.exception rather than catching anything.
 */
package com.dalsalix.iab;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dalsalix.util.EasyJson;

import java.util.ArrayList;

import org.json.JSONObject;

public class IABAsyncTask extends AsyncTask<IABData, Void, IABData> {

	public static String TAG = "ParanoidBilling";
	
	@Override
	protected IABData doInBackground(IABData... params) {
		
		// Only the first argument is processed; any further ones are ignored.
		final IABData data = params[0];
		
		//execute
		switch(data.type){
			case getSkuDetails:{
				PerformGetSkuDetails(data);
				break;
			}
			case getPurchases:{
				PerformGetPurchases(data);
				break;
			}
			case consumePurchase:{
				PerformConsumePurchase(data);
				break;
			}
			// A getBuyIntent request lands here and comes back unchanged, because purchases are
			// handled by IABHelperActivity instead.
			default:
				break;
		}
		
		
		return data;
	}

	@Override
	protected void onPostExecute(IABData result) {
		if(IABHelper.isShowDebug == true) Log.v(TAG, "IABAsyncTask REsponse!!");
		// The result is the same object passed to execute, now filled in by the Perform method.
		result.parent.OnResponse(result);
	}

	void PerformGetSkuDetails(IABData data){
		final Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", data.req_getSkuDetail_ItemList);
		//query!!
		try{
			Bundle skuDetails = data.parent.mService.getSkuDetails(3, data.parent.PackageName, "inapp", querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");
			// Only response code 0 counts as success; otherwise the result list stays null and
			// exception is set.
			if (response == 0){
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
	            data.res_getSkuDetail_ItemList = new ArrayList<ItemData>();
				for (String thisResponse : responseList) {
					ItemData item = new ItemData();
					
					// A malformed entry or missing field throws JSONException, caught below; items
					// parsed before it stay in the list while exception is also set.
					JSONObject object = new JSONObject(thisResponse);
					item.ID = object.getString("productId");
	                item.Price = object.getString("price");
	                item.Desc = object.getString("description");
	                item.Title = object.getString("title");
	                item.Type = object.getString("type");
	    
	        		data.res_getSkuDetail_ItemList.add(item);
				}
			}else{
				data.exception = new Exception("getSkuDetail failed with ResponseCode=" + response);
			}
		} catch (Exception e) {
			data.exception = e;
		}
	}
	
	void PerformGetPurchases(IABData data){
		
		if(IABHelper.isShowDebug == true) Log.v(TAG, "Perform!");
		
		
		
		try{
			//query!!
			Bundle ownedItem = data.parent.mService.getPurchases(3, data.parent.PackageName, "inapp", null);
			int response = ownedItem.getInt("RESPONSE_CODE");
			
			if (response == 0){
				//매개변수들 담기.
				data.res_getPurchases_ownedSkus = ownedItem.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				data.res_getPurchases_purchaseDataList = ownedItem.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	        	
	        	data.res_getPurchases_parsedPurchaseDataList= new ArrayList<EasyJson>();
	            // The parsed list lines up by index with purchaseDataList and signatureList.
	            for (int i = 0; i < data.res_getPurchases_purchaseDataList.size(); ++i) {
	            	EasyJson jsonData = new EasyJson(data.res_getPurchases_purchaseDataList.get(i));
	            	data.res_getPurchases_parsedPurchaseDataList.add(jsonData);
	            }
	            data.res_getPurchases_signatureList = ownedItem.getStringArrayList("INAPP_DATA_SIGNATURE");
	            // The returned continuation token is only stored for the caller; no further page
	            // is fetched here.
	            data.res_getPurchases_continuationToken = ownedItem.getString("INAPP_CONTINUATION_TOKEN");
			}else{
				Log.v(TAG, "[IABAsyncTask.PerformGetPurchases] Exception failed with response=" + response);
				data.exception = new Exception("getPurchases failed with ResponseCode=" + response);
			}
		} catch (Exception e) {
			Log.v(TAG, "[IABAsyncTask.PerformGetPurchases] Exception failed with response=" + e.getLocalizedMessage());
			data.exception = e;
		}
	}
	
	void PerformConsumePurchase(IABData data){
		try{
			if(IABHelper.isShowDebug == true) Log.v(TAG, "IABAsyncTask ConsumeProduct!");
			// The caller must have set req_consumePurchase_purchaseToken on data before
			// ConsumeItem.
			int response = data.parent.mService.consumePurchase(3, data.parent.PackageName, data.req_consumePurchase_purchaseToken);
			
			if(response == 0){
				if(IABHelper.isShowDebug == true) Log.v(TAG, "IABAsyncTask Mondainai!!");
    		}else{
    			Log.v(TAG, "[IABAsyncTask.PerformConsumePurchase] Exception failed with response=" + response);
    			data.exception = new Exception("consumePurchase failed with ResponseCode=" + response);
    		}
		}catch (Exception e){
			Log.v(TAG, "[IABAsyncTask.PerformConsumePurchase] Exception e=" + e.getLocalizedMessage());
			data.exception = e;
		}
	}
	
}
