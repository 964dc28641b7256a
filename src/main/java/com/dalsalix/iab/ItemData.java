/*
 * One product's id, type, title, price and description, filled from SKU detail JSON.
 */
package com.dalsalix.iab;

//GooglePlay 상품 정보
public class ItemData {
	public String ID;
	public String Type;
	public String Title;
	public String Price;
	public String Desc;
	
	public ItemData(){
	}
}
