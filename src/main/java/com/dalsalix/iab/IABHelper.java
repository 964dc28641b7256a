/*
 * Wraps the Google Play in-app billing service: Init binds the service and stores this instance in
 * the static Singleton that IABData, IABAsyncTask and IABHelperActivity reach it through. Each
 * request method stores the caller's callback in the single listener field and starts an
 * IABAsyncTask or IABHelperActivity, and each of these reports back through OnResponse, which
 * clears the listener and passes the result on. Requests must be issued one at a time, since a new
 * request overwrites the listener of one still running. Init must have connected mService before
 * any request is made.
 */
package com.dalsalix.iab;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class IABHelper {
	/**
	 * Every IABData constructor captures this as parent, so IABData created before Init has a null
	 * parent.
	 */
	public static IABHelper Singleton;
	public static String TAG = "ParanoidBilling";
	
	public static boolean isShowDebug = false;
	
	/**
	 * Null until onServiceConnected runs and again after a disconnect; tasks use it without
	 * checking.
	 */
	public IInAppBillingService mService;
	public String PackageName;
	private Activity activity;
	private ServiceConnection mServiceConn;
	
	private IABAsyncTask tempTask;
	
	/**
	 * Must be set before Init to receive a bind failure, which is reported synchronously inside
	 * Init.
	 */
	public IABCallBack initCallBack;
	
	//콜백
	private IABCallBack listener;
	
	public void Init(String packageNameValue, Activity activityValue, boolean isShowDebugValue){
		Singleton = this;
		isShowDebug = isShowDebugValue;
		
		//value
		PackageName = packageNameValue;
		activity = activityValue;
		
	    // 바인딩 값 초기화합니다.
		Log.v(TAG, "[IABHelper.Init] Initializing!!");
	    mServiceConn = new ServiceConnection() {
	        @Override
	        public void onServiceDisconnected(ComponentName name) {
	        	Log.v(TAG, "[IABHelper.Init] onServiceConnected not connected!");
	        	
	        	//disconnect
	            mService = null;
	        }
	        
	        @Override
	        public void onServiceConnected(ComponentName name, IBinder service) {
	        	Log.v(TAG, "[IABHelper.Init] onServiceConnected");
	        	
	        	//connect
	        	mService = IInAppBillingService.Stub.asInterface(service);
	        	
	        	//callback 
	        	IABData resData = new IABData();
	        	// Success is reported as an IABData whose type and exception are both null.
	        	if(initCallBack != null) initCallBack.OnIABCallBack(resData);
	        	
	        }
	    };
	    
	    //bind!
	    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the Play Store package makes the service intent explicit, which bindService
        // requires on newer Android versions.
        serviceIntent.setPackage("com.android.vending");
        boolean bindResult = activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        // A false result means no connection callback will come, so the failure is reported here
        // instead.
        if (!bindResult) {
        	// response
        	IABData resData = new IABData();
        	resData.exception = new Exception("onIABHelper Init failed bindService");
        	if(initCallBack != null) initCallBack.OnIABCallBack(resData);
        }
	}
	public void Destroy(){
		// Only valid after Init, which creates the connection being unbound.
		activity.unbindService(mServiceConn);
	}
	
	// 사용하지 않아도 되는 아이템의 경우는 사용안할 것!!
	// 유료 아이템들 : Price, Title, Desc, 통화(이건 어떻게받지?) 에 대한 정보를 Google Play에서 가져오는 메서드입니다.
	public void InitItemInfoFromGooglePlay(ArrayList<String> itemKeys, IABCallBack callback) {
		listener = callback;
		
		IABData data = new IABData();
		data.type = IABData.Request.getSkuDetails;
		data.req_getSkuDetail_ItemList = itemKeys;
		
		
		tempTask = new IABAsyncTask();
		tempTask.execute(data);
	}
	
	//구매 플로우 실행
	public void PerformPurchaseFlow(final String orderID, final String itemKey, IABCallBack callback) {
		listener = callback;
		
		//RUN!!!
		activity.runOnUiThread(
			new Runnable(){
				@Override
				public void run() {
					if(IABHelper.isShowDebug == true) Log.v(TAG, "PerformPurchase="+orderID+" Key="+itemKey);
					
					Intent intent = new Intent(activity, IABHelperActivity.class);
					if(isShowDebug == true) Log.v(TAG, "IABHelper OrderID=" + orderID);
					intent.putExtra("orderID", orderID);
					intent.putExtra("itemKey", itemKey);
					// The purchase runs in a separate activity because the buy intent has to be
					// launched for a result from an Activity; it reports back through OnResponse.
					activity.startActivity(intent);
				}
			}
		);
	}
	
	//소모되지 않은 아이템 받기
	public void GetPurchasedList(IABCallBack callback) {
		listener = callback;
		
		IABData data = new IABData();
		data.type = IABData.Request.getPurchases;
		
		tempTask = new IABAsyncTask();
		tempTask.execute(data);
	}
	
	//소모성 상품 소비
	public void ConsumeItem(IABData data, IABCallBack callback) {
		listener = callback;
		tempTask = new IABAsyncTask();
		tempTask.execute(data);
	}
	
	//스레드 처리가 끝난 결과를 넘김.
	public void OnResponse(IABData resultData) {
		tempTask = null;
		
		//callback.
		IABCallBack temp = listener;
		// The listener is cleared before the call so the callback can start the next request and
		// set a new listener without it being wiped.
		listener = null;
		temp.OnIABCallBack(resultData);
	}
}
