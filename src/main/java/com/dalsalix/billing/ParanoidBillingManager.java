/*
 * Bridges a Unity game to in-app billing: it starts an IABHelper, runs a purchase as a chain of
 * asynchronous steps, and reports every outcome back to Unity as a JSON string. A buy goes to the
 * server's getOrderID, then the store purchase flow, then the server's verifyOrderID, then
 * consumes the purchase. Each step's callback starts the next, and any failure ends the chain
 * through PerformCallback. The static currSession and listener hold the one active session across
 * these callbacks. UnityInit must run first, because it sets the server address and key and calls
 * Init; after that it sends owned purchases to the server for verification and consumes them one
 * by one.
 */
package com.dalsalix.billing;

import android.app.Activity;
import android.util.Log;

import com.dalsalix.iab.IABCallBack;
import com.dalsalix.iab.IABData;
import com.dalsalix.iab.IABHelper;
import com.dalsalix.network.HttpCallBack;
import com.dalsalix.network.HttpNetworkHandler;
import com.dalsalix.network.HttpRequest;
import com.dalsalix.network.HttpResponse;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParanoidBillingManager {
	// 현재는 Google만 구현되어있음	
	public static int GOOGLE_STORE = 0;
	
	/**
	 * Static, so all instances share it; UnityInit sets it, and every request's Url reads it.
	 */
	public static String BILLING_SERVER_ADDR;
	public static String TAG = "ParanoidBilling";
    /**
     * Attached as encKey to each request; UnityInit stores null here when Unity passes an empty
     * string.
     */
    public static String KEY;    
    
    /**
     * Static, even though instance methods write it through this, so the latest Init or UnityInit
     * call sets it for every instance. When it is false, error messages go to Unity as empty
     * strings.
     */
    public static boolean isShowDebug = false;
	Activity activity;
    public IABHelper		iabHelper;
    private ParanoidBillingSessionDelegate	initCallback;
	/**
	 * Becomes true only when the IAB helper reports a successful start, and stays false if the
	 * start fails.
	 */
	private boolean isInitialized = false;
	
    /**
     * Creates a new IABHelper on each call and registers its init callback before starting it, so
     * the helper's result reaches the caller's delegate. The delegate gets a fresh session that is
     * empty on success or carries the helper's exception on failure.
     */
    public void Init(String packageNameValue, Activity activityValue, boolean isShowDebug, ParanoidBillingSessionDelegate callback)
    {	
		initCallback = callback;
		this.isShowDebug = isShowDebug; 
		iabHelper = new IABHelper();
		iabHelper.initCallBack = new IABCallBack() 
						{
							@Override
							public void OnIABCallBack(IABData resultData) 
							{
								ParanoidBillingSession sessionData = new ParanoidBillingSession();
								if(resultData.exception != null)
								{
									sessionData.exception = resultData.exception;
									initCallback.OnSessionResponse(sessionData);
								}
								else
								{
									isInitialized = true;
									initCallback.OnSessionResponse(sessionData);
								}
							}					
						};
		iabHelper.Init(packageNameValue, activityValue, isShowDebug);    	
    }

    /**
     * Reports only whether store start-up succeeded; it does not check whether a session is
     * already running.
     */
    public boolean IsPurchaseAvailable()
	{
		return isInitialized;
	}

    /* ParanoidBillingSession Implements */
	private static ParanoidBillingSession currSession;
	/**
	 * Together with currSession, holds the single in-flight session; both are static, so only one
	 * purchase at a time can run across all manager instances.
	 */
	private static ParanoidBillingSessionDelegate listener;
	/**
	 * Clears both statics before calling the listener, so the listener can start a new session
	 * inside its own callback without hitting the "already in" rejection.
	 */
	private static void PerformCallback()
	{
		ParanoidBillingSessionDelegate temp = listener;
		ParanoidBillingSession tempSession = currSession;
		listener = null;
		currSession = null;
		
		temp.OnSessionResponse(tempSession);
		
	}

    /**
     * While another session is active, the new request gets an exception naming the busy session's
     * type, and its own callback fires at once; the running session is left untouched. Otherwise
     * the session and callback are stored before dispatching on type.
     */
    public void PerformSession(ParanoidBillingSession reqSession, ParanoidBillingSessionDelegate callback)
	{
		if(currSession != null)
		{
			reqSession.exception = new Exception("Session name=" + currSession.sessionType.toString() + " already in!");
			callback.OnSessionResponse(reqSession);
		}
		else
		{
			listener = callback;
			currSession = reqSession;

			switch(currSession.sessionType)
			{
			case BuyItem:
				BuyItemSession();
				break;
			}
		}
	}

    /**
     * Runs the buy as chained asynchronous steps, each starting in the previous step's callback.
     * On failure a step sets currSession.exception and ends through PerformCallback; a full
     * success also ends through PerformCallback, with no exception set.
     */
    public void BuyItemSession()
	{
		String memberID = currSession.req_buyItem_memberID;
		String saleID = currSession.req_buyItem_saleID;
		// A member ID of "0" or an empty sale ID ends the session with an error before any network
		// call.
		if("0".equals(memberID) || saleID.length() <= 0)
		{
			currSession.exception = new Exception("Input memberID and saleID!");
			PerformCallback();
		}
		else
		{
			// The first server call asks for an order ID for this member and item.
			HttpRequest req = new HttpRequest("getOrderID");
			req.Url = BILLING_SERVER_ADDR;
			req.Data.EncodeStr("memberNo", memberID);
			req.Data.EncodeStr("itemKey", saleID);
			req.Data.EncodeInt("marketType", GOOGLE_STORE);
			req.encKey = KEY;
					
			HttpNetworkHandler.Send(req, new HttpCallBack() 
			{
				public void OnResponse(HttpRequest req, HttpResponse res) 
				{
					if(res.exception != null)
					{ 
						currSession.exception = res.exception;
						PerformCallback();
					}
					else
					{
						// The server reports failure through a nonzero Err field, and a missing
						// Err counts as 0. For example, Err 3 becomes an exception with the
						// message "Err=3".
						int errorCode = res.Data.DecodeInt("Err", 0);
						if(errorCode != 0)
						{
							currSession.exception = new Exception("Err=" + errorCode);
							PerformCallback();
						}
						else
						{
							// success
							Log.v(TAG, "JSON=" + res.rawStr);
							// Stored on the session so the later verify request and the Unity
							// result can both use it.
							String orderID = res.Data.DecodeResStr("orderID", "");
							currSession.res_orderID = orderID;
							
							// The item key is read back from the request just sent, so the store
							// flow buys the same sale ID the order was created for.
							iabHelper.PerformPurchaseFlow(orderID, req.Data.DecodeStr("itemKey", ""), new IABCallBack() 
									{
										public void OnIABCallBack(IABData resultData)
										{
											if(resultData.exception != null)
											{
												// exception 
												currSession.exception = resultData.exception;
												PerformCallback();
											}
											else
											{
												currSession.res_purchaseData = resultData.res_getBuyIntent_purchaseData;
												currSession.res_dataSignature = resultData.res_getBuyIntent_dataSignature;
												// Only the first SKU details entry is kept.
												currSession.res_skuDetails = resultData.res_getSkuDetails_detailsList.get(0);
												
												String purchaseToken = resultData.res_getBuyIntent_data.DecodeStr("purchaseToken", "");
												// The verify request needs the purchase token, so an
												// empty token ends the session here.
												if(purchaseToken.length() <= 0)
												{
													currSession.exception = new Exception("empty token error");
													PerformCallback();													
												}
												else
												{
													// The second server call checks the store purchase
													// against the order ID; this req shadows the outer
													// request.
													HttpRequest req = new HttpRequest("verifyOrderID");
													req.Url = BILLING_SERVER_ADDR;
													req.Data.EncodeStr("orderID", currSession.res_orderID);
													req.Data.EncodeStr("purchaseToken", purchaseToken);
													req.Data.EncodeInt("marketType", GOOGLE_STORE);
													req.encKey = KEY;
													
													HttpNetworkHandler.Send(req, new HttpCallBack() 
													{
														public void OnResponse(HttpRequest req, HttpResponse res) 
														{
															if(res.exception != null)
															{ 
																currSession.exception = res.exception;
																PerformCallback();
															}
															else
															{																
																int errorCode = res.Data.DecodeInt("Err", 0);
																if(errorCode != 0)
																{
																	currSession.exception = new Exception("Err=" + errorCode);
																	PerformCallback();		
																}
																else
																{
																	// Once the server accepts the order, the purchase is
																	// consumed in the store, using the token read back
																	// from the verify request.
																	Log.v(TAG, "ConsumeProduct! Dia=" + res.Data.DecodeResInt("DiaCnt", 0));
																	IABData data = new IABData();
																	data.type = IABData.Request.consumePurchase;
																	data.req_consumePurchase_purchaseToken = req.Data.DecodeStr("purchaseToken", "");
																	iabHelper.ConsumeItem(data, new IABCallBack() {
																		@Override
																		public void OnIABCallBack(IABData resultData) {
																			if(resultData.exception != null)
																			{
																				// exception 
																				currSession.exception = resultData.exception;
																				PerformCallback();
																			}															
																			else
																			{
																				Log.v(TAG, "ConsumeItem Success!!!");
																				// With no exception set on the session, the caller
																				// treats this callback as success.
																				PerformCallback();
																			}
																		}
																	});	
																}
															}
														}
													});																						
												}												
											}
											
											
										}
							});
						}						
					}		
				}
			});
		}
	}

	/**
	 * Entry point from Unity. It stores the server address and key, then starts billing with the
	 * current Unity activity. On a successful start it collects purchases already owned, sends
	 * them all in one verifyOrderMultipleID request and consumes each one.
	 */
	public void UnityInit(String URL, String Key, String IsShowDebug)
	{
		Log.v(TAG, "URL="+URL + " isShowDebug="+IsShowDebug);
		this.isShowDebug = true;
		BILLING_SERVER_ADDR = URL;
		if(Key.length()<=0)
		{
			KEY = null;
		}
		else
		{
			KEY = Key;
		}
		
		activity = UnityPlayer.currentActivity;
		String packageName = activity.getPackageName();
		Init(packageName, activity, isShowDebug, new ParanoidBillingSessionDelegate() 
									{
										// These fields belong to this one delegate object and
										// persist across its callbacks; curIndex is reset only
										// when a consume loop finishes.
										int curIndex = 0;
										ArrayList<String> tokens = new ArrayList<String>();
										ArrayList<Boolean> processedList = new ArrayList<Boolean>();
		        						public void OnSessionResponse(ParanoidBillingSession sessionData)
										{
		        							Log.v(TAG, "UnityInit");
		        							if(sessionData.exception != null)
		        							{
		        								// An init failure goes to Unity as Err 1 with its
		        								// message, whatever the debug flag.
		        								SendUnityError(1, sessionData.exception.getMessage());
		        								return;
		        							}
		        							iabHelper.GetPurchasedList(new IABCallBack() 
											{
												@Override
												public void OnIABCallBack(IABData resultData) 
												{
													if(resultData.exception != null)
													{
														// exception 
														if(isShowDebug)
														{
															SendUnityError(1, resultData.exception.getMessage());
														}															
														else
														{
															SendUnityError(1, "");
														}															
														return;
													}					
													else
													{
														// With no owned purchases, Unity gets Err 0 with an
														// empty message right away, and no request is sent.
														if(resultData.res_getPurchases_parsedPurchaseDataList.size()>0)
														{															
															JSONArray arrayData = new JSONArray();
															// Tokens are rebuilt in the same order as the JSON
															// array, so position i in ProcessState lines up with
															// token i.
															tokens.clear();
															
															for(int i=0;i<resultData.res_getPurchases_purchaseDataList.size();i++)
															{					
																try
																{
																	// Each entry is parsed as JSON. An entry that fails
																	// to parse or lacks purchaseToken stops the whole
																	// recovery with Err 1 before any request is sent.
																	JSONObject temp = new JSONObject(resultData.res_getPurchases_purchaseDataList.get(i));
																	tokens.add(temp.getString("purchaseToken"));			
																	arrayData.put(temp);
																}
																catch(Exception e)
																{
																	if(isShowDebug)
																	{
																		SendUnityError(1, e.getMessage());
																	}																		
																	else
																	{
																		SendUnityError(1, "");
																	}																		
																	return;
																}
															}	
															String orderDataJsonStr = arrayData.toString();
															Log.v(TAG, "orderDataJsonStr=" + orderDataJsonStr);
		        		                            		HttpRequest req = new HttpRequest("verifyOrderMultipleID");
		        		                                    req.Url = BILLING_SERVER_ADDR;
		        		                                    req.encKey = KEY;
		        		                                    req.Data.EncodeStr("orderDataJsonStr", orderDataJsonStr); 
		        		                                    req.Data.EncodeInt("marketType", GOOGLE_STORE);
		        		                                    HttpNetworkHandler.Send(req, new HttpCallBack() 
		        		                                    {
		        		                                        @Override
		        		                                        public void OnResponse(HttpRequest req, HttpResponse res) 
		        		                                        {
		        		                                        	if(res.exception != null)
		        		        									{
		        		                                        		if(isShowDebug)
		        		                                        		{
		        		                                        			SendUnityError(1, res.exception.getMessage());
		        		                                        		}
		        		                                        		else
		        		                                        		{
		        		                                        			SendUnityError(1, "");
		        		                                        		}
		        		        										
		        		        									}
		        		        									else
		        		        									{
		        		        										int errorCode = res.Data.DecodeInt("Err", 0);
		        		        										if(errorCode != 0)
		        		        										{
		        		        											// A nonzero server Err is passed on as Unity's own
		        		        											// code; for example, Err 5 gives
		        		        											// {"Err":5,"ErrMsg":""}.
		        		        											SendUnityError(errorCode, "");
		        		        											return;
		        		        										}
		        		        										String processedListStr = res.Data.DecodeResStr("ProcessState", "");

		        		        										Log.v(TAG, "ProcessState=" + processedListStr);
		        		        										
		        		        										// ProcessState is a comma-separated list of flags in
		        		        										// which "1" means true and anything else false; for
		        		        										// example, "1,0,1" gives [true,false,true].
		        		        										String[] splittedProcessedList = processedListStr.split(",");
		        		        										processedList.clear();
		        		        										for(int i=0;i<splittedProcessedList.length; i++)
		        		        										{
		        		        											if(splittedProcessedList[i].equals("1"))
		        		        											{
		        		        												processedList.add(true);
		        		        											}
		        		        											else
		        		        											{
		        		        												processedList.add(false);
		        		        											}
		        		        										}
		        		        										ConsumeLoop();
		        		        									}
		        		                                        }
		        		                                    });	
														}										
														else
														{
															SendUnityError(0, "");
														}
													}
												}
											});							
		        						}
		        						
		        						// Steps through tokens one at a time. Each consume
		        						// callback, success or failure, increments curIndex and
		        						// calls the loop again, so consumes run one after another.
		        						// When the index reaches the end, Unity gets Err 0 and the
		        						// state is reset for the next run.
		        						void ConsumeLoop()
		        						{
		        							if(curIndex < tokens.size())
		        							{
		        								// When the flag list has fewer entries than
		        								// curIndex, the token is skipped; otherwise it is
		        								// consumed.
		        								if(processedList.size() < curIndex)
		        								{
		        									curIndex++;
		        									ConsumeLoop();
		        								}
		        								else
		        								{
		        									IABData data = new IABData();
													data.type = IABData.Request.consumePurchase;
													data.req_consumePurchase_purchaseToken = tokens.get(curIndex);
													iabHelper.ConsumeItem(data, new IABCallBack() {
														@Override
														public void OnIABCallBack(IABData resultData) {
															// A failed consume is not reported to Unity; the
															// loop just moves on to the next token.
															if(resultData.exception != null)
															{
																// exception 
																curIndex++;
																ConsumeLoop();
																
															}															
															else
															{
																Log.v(TAG, "ConsumeProduct Success!!!");
																curIndex++;
																ConsumeLoop();
																
															}													
														}
													});		
		        								}    								
											}
		        							else
											{
												Log.v(TAG, "ConsumeProduct Finished!!!!!");
												// Here Err 0 tells Unity that recovery has
												// completed.
												SendUnityError(0, "");
												tokens.clear();
												curIndex = 0;		
											}
		        						}
									}
				);		
	}

	/**
	 * Builds a BuyItem session from Unity's arguments and runs it. On success Unity gets one JSON
	 * message with Err 0, the store name, order ID, purchase data, signature and SKU details. On
	 * failure it gets Err 1, with the message only when isShowDebug is set.
	 */
	public void UnityBuyItem(String memberID, String saleID)
	{
		Log.v(TAG, "UnitBuyItem start. memberID=" + memberID + " saleID=" + saleID);
		
		ParanoidBillingSession session = new ParanoidBillingSession();
		session.req_buyItem_memberID = memberID;
		session.req_buyItem_saleID = saleID;
		session.sessionType = ParanoidBillingSession.Type.BuyItem;
		
		this.PerformSession(session, new ParanoidBillingSessionDelegate() {
			@Override
			public void OnSessionResponse(ParanoidBillingSession sessionData) 
			{
				if(sessionData.exception != null)
				{
					if(isShowDebug)
					{
						SendUnityError(1, sessionData.exception.getMessage());
					}						
					else
					{
						SendUnityError(1, "");
					}						
				}
				else
				{			
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("Err", 0);
						jsonObject.put("Store", "Google");
						jsonObject.put("OrderID", sessionData.res_orderID);
						jsonObject.put("PurchaseData", sessionData.res_purchaseData);
						jsonObject.put("DataSignature", sessionData.res_dataSignature);
						jsonObject.put("SkuDetails", sessionData.res_skuDetails);
					} catch (JSONException e) {
						e.printStackTrace();
					} 							
				
					SendUnityResult(jsonObject);
					Log.v(TAG, "UnityBuyItem finished.");	
				}
			}
		});
	}



	void SendUnityResult(JSONObject jsonObject)
	{
		// Results and errors all go to the Unity object "ParanoidBilling", method "OnSDKResult",
		// as a JSON string; Unity tells them apart by Err.
		UnityPlayer.UnitySendMessage("ParanoidBilling", "OnSDKResult", jsonObject.toString());
	}
	
	/**
	 * Wraps a code and message as {"Err":code,"ErrMsg":msg}. Err 0 also signals success with no
	 * data, as at the end of purchase recovery.
	 */
	void SendUnityError(int errCode, String errMsg)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Err", errCode);
			jsonObject.put("ErrMsg", errMsg);
		} catch (JSONException e) {
			e.printStackTrace();
			UnityPlayer.UnitySendMessage("ParanoidBilling", "OnSDKResult", "{ Err: 1 }");
		}
		SendUnityResult(jsonObject);
	}
}
