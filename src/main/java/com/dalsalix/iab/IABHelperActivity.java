/*
 * Carries out one purchase in its own Activity: onCreate asks the bound billing service for a buy
 * intent with the item key and the orderID as developer payload, then launches Google Play's
 * purchase screen with request code 1001. onActivityResult parses the returned purchase JSON,
 * queries the SKU details for the bought product again, and reports everything in an IABData of
 * type getBuyIntent through IABHelper.Singleton.OnResponse. Each handled outcome, success or
 * failure, reports once and then finishes the activity, which answers the callback set in
 * PerformPurchaseFlow. It depends on IABHelper.Init having connected mService.
 */
package com.dalsalix.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.TextView;

import com.dalsalix.util.EasyJson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//빌링 Activity
public class IABHelperActivity extends Activity {

	public static String TAG = "ParanoidBilling";
	
	String orderID;
	String itemKey;
	
   	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();

        //popup layout
        int layoutID = getResources().getIdentifier("popup", "layout", getPackageName());
        setContentView(layoutID);
        int textViewID = getResources().getIdentifier("Log", "id", getPackageName());
        TextView tv = (TextView) findViewById(textViewID);
        
        //Argument
        orderID = intent.getStringExtra("orderID");
        itemKey=intent.getStringExtra("itemKey");
        if(IABHelper.isShowDebug == true) Log.v(TAG, "IABHelperActivity.onCreate OrderID="+orderID+", itemKey="+itemKey);
        
        tv.setText("");
        
        try {
			//BuyIntent
        	if(IABHelper.isShowDebug == true) Log.v(TAG, "IABHelperActivity.onCreate getBuyIntent try");
            // This call runs on the UI thread inside onCreate; if mService is still null it throws
            // NullPointerException, which the catch below reports.
            Bundle buyIntentBundle = IABHelper.Singleton.mService.getBuyIntent(3, getPackageName(), itemKey, "inapp", orderID);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if(IABHelper.isShowDebug == true) Log.v(TAG, "IABHelperActivity.onCreate getBuyIntent response="+response);
            if (response == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // 1001 must match the check in onActivityResult; the empty fill-in intent and zero
                // flags leave the buy intent as Play built it.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 
                		              1001, 
                		              new Intent(), 
                		              0, 
                		              0, 
                		              0);
            } else {
            	IABData dataValue = new IABData();
            	dataValue.type = IABData.Request.getBuyIntent;
            	dataValue.exception = new Exception("getBuyPending response=" + response);
            	// parent is the Singleton captured by the IABData constructor, so this reaches the
            	// callback waiting in IABHelper.
            	dataValue.parent.OnResponse(dataValue);
            	
            	//TODO: Need to Dialog
            	
            	finish();
            }
        } catch (Exception e) {
        	IABData dataValue = new IABData();
        	dataValue.type = IABData.Request.getBuyIntent;
        	dataValue.exception = e;
        	dataValue.parent.OnResponse(dataValue);
        	
        	finish();
        }
    }
   	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored: nothing is reported and the activity
        // stays open.
        if (requestCode == 1001) {
        	
            if (resultCode == RESULT_OK) {
            	//data
            	String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            	String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            	
            	IABData dataValue = new IABData();
            	dataValue.type = IABData.Request.getBuyIntent;
            	
                try {
                	//purchaseData 변환
                	EasyJson jsonData = new EasyJson(new JSONObject(purchaseData));
                	
                	//setting value
                	dataValue.res_getBuyIntent_data = jsonData;
                	dataValue.res_getBuyIntent_purchaseData = purchaseData;
                	dataValue.res_getBuyIntent_dataSignature = dataSignature;
                	
                	//response - detailsList
                	//TODO: 왜 얘를 찾을까..
                	if(IABHelper.isShowDebug == true) Log.v(TAG, "IABHelperActivityResult BeforeResponse");
                	
                	ArrayList<String> skuList = new ArrayList<String>();
                    // The product id from the purchase JSON is the only SKU queried.
                    skuList.add(jsonData.DecodeStr("productId", "unknown"));
                    final Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                    
                    
                    // A second service call fetches the bought item's details, so the callback
                    // gets them with the purchase.
                    dataValue.res_getSkuDetails_detailsList = IABHelper.Singleton.mService.getSkuDetails(3, getPackageName(), "inapp", querySkus).getStringArrayList("DETAILS_LIST");
                    Log.v(TAG, "IABHelperActivityResult detailsList.size=" + dataValue.res_getSkuDetails_detailsList.size());
                	
	                //IABHelperActivity type은 꼭 넣어줘야지! 콜백에서 필요해.
	                dataValue.parent.OnResponse(dataValue);
	                // finish only schedules the close, so the debug log below still runs.
	                finish();
	                

	                if(IABHelper.isShowDebug == true) Log.v(TAG, "IABHelperActivityResult Finish!");
	                
                } catch (JSONException e) {

                	 Log.e(TAG, e.getMessage());
                     e.printStackTrace();
                     
                     // The JSONException comes from parsing purchaseData, before any result field
                     // is set, so the callback sees only the exception.
                     dataValue.exception = e;
                	 dataValue.parent.OnResponse(dataValue);
                	 finish();
                } catch (RemoteException e1) {
                	 //android API error
                	 Log.e(TAG, e1.getMessage());
                     e1.printStackTrace();
                     
                     // A RemoteException comes after the purchase fields were set, so the callback
                     // gets both the purchase data and the exception.
                     dataValue.exception = e1;
                	 dataValue.parent.OnResponse(dataValue);
                     finish();
                }
            }else{
            	//failed
            	IABData dataValue = new IABData();
            	dataValue.type = IABData.Request.getBuyIntent;
            	// A cancelled purchase arrives here with RESULT_CANCELED, giving the message
            	// "onActivityResult ResultCode=0".
            	dataValue.exception = new Exception("onActivityResult ResultCode=" + resultCode);
            	dataValue.parent.OnResponse(dataValue);
            	finish();
            }
        }
    }
}
