/*
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, API 3), which can't be
 * had here. It holds a catalogue and the purchases owned, and answers unpaid: nothing becomes owned
 * except through pay(), which only tests call.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {
	public static final Intent BIND_INTENT =
			new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
	static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private final Context context;
	private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
	// purchase token -> purchase data
	private final Map<String, JSONObject> owned = new LinkedHashMap<>();

	public PlayBillingService(Context context) {
		this.context = context;
	}

	public void addItem(String sku, String title, String price, String description) throws JSONException {
		catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
				.put("price", price).put("title", title).put("description", description));
	}

	// Makes Android hand this service to whoever binds BIND_INTENT, as Play does on a phone.
	public void install(Application application) {
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
				BIND_INTENT, new ComponentName("com.android.vending", "InAppBillingService"), this);
	}

	// Test-only: the user pays on the purchase screen. Records the purchase and returns the
	// screen's result.
	public synchronized Intent pay(String sku, String developerPayload) throws JSONException {
		String token = UUID.randomUUID().toString();
		JSONObject purchase = new JSONObject().put("orderId", "GPA." + token).put("packageName", context.getPackageName())
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", developerPayload).put("purchaseToken", token);
		owned.put(token, purchase);
		String data = purchase.toString();
		return new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data));
	}

	public synchronized boolean owns(String sku) {
		for (JSONObject purchase : owned.values()) {
			if (sku.equals(purchase.optString("productId"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Play signs purchase data with RSA using the developer's key; this stub returns only a Base64
	 * SHA-256 digest of the data.
	 */
	static String sign(String data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(sku)) {
				details.add(catalogue.get(sku).toString());
			}
		}
		Bundle bundle = response(OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!catalogue.containsKey(sku)) {
			return response(ITEM_UNAVAILABLE);
		}
		if (owns(sku)) {
			return response(ITEM_ALREADY_OWNED);
		}
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle bundle = response(OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
		for (JSONObject purchase : owned.values()) {
			skus.add(purchase.optString("productId"));
			data.add(purchase.toString());
			signatures.add(sign(purchase.toString()));
		}
		Bundle bundle = response(OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Answers BILLING_UNAVAILABLE for every version and type, unlike Play on a phone with
		// billing, which answers OK.
		return BILLING_UNAVAILABLE;
	}

	@Override
	public int stub(int apiVersion, String packageName, String type) {
		return BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
		// This method and the two below return null, where Play's service returns a Bundle
		// carrying RESPONSE_CODE.
		return null;
	}

	@Override
	public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
		return null;
	}

	@Override
	public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
		return null;
	}

	@Override
	public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
		return BILLING_UNAVAILABLE;
	}
}
