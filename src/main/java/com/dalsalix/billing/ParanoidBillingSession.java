/*
 * Carries one billing request's type, inputs and outcome through the manager's asynchronous steps.
 */
package com.dalsalix.billing;

public class ParanoidBillingSession {
	public static enum Type
	{
		BuyItem,
	}
	
    public Type             sessionType;
    public ParanoidBillingManager        parents;
    public Exception        exception;
    
    
    /* Buy Item Session */
    public String req_buyItem_memberID;
    public String req_buyItem_saleID;
    
    /**
     * Filled in during the buy flow; read to build Unity's result.
     */
    public String res_orderID;
    public String res_purchaseData;
    public String res_dataSignature;
    public String res_skuDetails;

}
