package com.dalsalix.iab;

//콜백의 역할만 하는 인터페이스.
public interface IABCallBack {
	/**
	 * Receives the finished IABData. exception is non-null when the request failed.
	 */
	public void OnIABCallBack(IABData c);
}
