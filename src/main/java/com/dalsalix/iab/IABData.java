package com.dalsalix.iab;

import com.dalsalix.util.EasyJson;

import java.util.ArrayList;

/**
 * One request together with its reply. type decides which res_ fields get filled.
 */
public class IABData {
	//매개변수 type
	public static enum Request{
		getSkuDetails,
		getBuyIntent, 
		getPurchases,
		consumePurchase
	}
	
	public Request type;
	
	public  IABHelper parent;
	/**
	 * IABHelper.Init must run first, or parent is null and the reply cannot be delivered.
	 */
	public IABData(){parent = IABHelper.Singleton;}
	
	public Exception exception;
	
	// getSkuDetails :: Request
	//getSkuDetails 요청 매개변수
	public ArrayList<String> req_getSkuDetail_ItemList;
	
	//getSkuDetails :: Response
	//getSkuDetails 응답 매개변수
	public ArrayList<String> res_getSkuDetails_detailsList;
	
	//getSkuDetails 파싱데이터
	public ArrayList<ItemData> res_getSkuDetail_ItemList;
	
	//getBuyIntent :: Response
	public EasyJson res_getBuyIntent_data;
	public String res_getBuyIntent_purchaseData;
	public String res_getBuyIntent_dataSignature;
	
	//getPurchases :: Response
	//getPurchases 응답 매개변수들
	public ArrayList<String> res_getPurchases_ownedSkus;
	public ArrayList<String> res_getPurchases_purchaseDataList;
	public ArrayList<EasyJson> res_getPurchases_parsedPurchaseDataList;
	public ArrayList<String> res_getPurchases_signatureList;
	/**
	 * Non-null when more owned items remain beyond this page.
	 */
	public String res_getPurchases_continuationToken;
	
	//consumeItem :: Request
	public String req_consumePurchase_purchaseToken;
	
}
