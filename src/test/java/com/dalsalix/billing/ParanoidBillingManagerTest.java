/*
 * Drives ParanoidBillingManager through its Unity entry points under Robolectric. It runs against
 * two stubs: a Play billing service bound on the application, and a local billing server that
 * unityInit starts and tearDown stops. Answers to Unity are read back as JSON from the "Unity" log
 * tag in arrival order, so a test must read them in the order the plug-in sends them. A purchase
 * is completed by hand: the test opens the plug-in's IABHelperActivity, records the purchase with
 * pay, and hands Play's result back through callOnActivityResult.
 */
package com.dalsalix.billing;

import static com.unity3d.player.UnityHost.await;
import static com.unity3d.player.UnityHost.awaitUnityMessage;
import static com.unity3d.player.UnityHost.openPurchaseActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalsalix.iab.IABHelperActivity;
import com.dalsalix.iab.ItemData;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.BillingServer;
import stubs.PlayBillingService;

@RunWith(RobolectricTestRunner.class)
public class ParanoidBillingManagerTest {
	private UnityPlayerNativeActivity game;
	private PlayBillingService play;
	private BillingServer server;
	private final ParanoidBillingManager billing = new ParanoidBillingManager();
	/**
	 * Counts the Unity messages read so far; nextMessage pre-increments it, so successive calls
	 * read messages 1, 2, 3.
	 */
	private int received;

	@Before
	public void setUp() throws Exception {
		game = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
		play = new PlayBillingService(game);
		play.addItem("gem_pack", "Gems", "$0.99", "A pack of gems");
		// Registers the stub for Play's bind intent, so the plug-in's bindService reaches it.
		play.install(game.getApplication());
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private JSONObject unityInit(String key) throws Exception {
		server = new BillingServer(key);
		// A null key gives a server with plain bodies, while UnityInit gets an empty string; any
		// other key goes to both, so their AES bodies match.
		billing.UnityInit(server.url(), key == null ? "" : key, "true");
		return nextMessage();
	}

	private JSONObject nextMessage() throws Exception {
		return awaitUnityMessage(++received);
	}

	private static void assertError(String message, JSONObject answer) throws Exception {
		assertEquals(1, answer.getInt("Err"));
		assertEquals(message, answer.getString("ErrMsg"));
	}

	@Test
	public void initRestoresAndConsumesOwnedPurchases() throws Exception {
		play.pay("gem_pack", "ORDER-0");

		assertEquals("{\"Err\":0,\"ErrMsg\":\"\"}", unityInit(null).toString());
		// The stub's consumePurchase drops the purchase, so false here shows that init consumed
		// it.
		assertFalse(play.owns("gem_pack"));
		assertTrue(billing.IsPurchaseAvailable());
	}

	@Test
	public void encryptedExchangeReachesTheServer() throws Exception {
		play.pay("gem_pack", "ORDER-0");

		// Sixteen ASCII characters give a 16-byte AES-128 key.
		assertEquals(0, unityInit("0123456789abcdef").getInt("Err"));
		assertFalse(play.owns("gem_pack"));
	}

	@Test
	public void buyItemVerifiesAndConsumesThePurchase() throws Exception {
		unityInit(null);
		// A non-ASCII member ID, checked below to reach the server unchanged.
		billing.UnityBuyItem("회원1001", "gem_pack");
		IABHelperActivity purchase = openPurchaseActivity();
		Intent screen = shadowOf(purchase).getNextStartedActivity();
		Intent paid = play.pay(screen.getStringExtra("sku"), screen.getStringExtra("developerPayload"));
		shadowOf(purchase).callOnActivityResult(1001, Activity.RESULT_OK, paid);

		JSONObject answer = nextMessage();
		assertEquals(0, answer.getInt("Err"));
		assertEquals("Google", answer.getString("Store"));
		// The order ID is the payload sent to Play; memberOf below only knows IDs issued by
		// /getOrderID.
		assertEquals(screen.getStringExtra("developerPayload"), answer.getString("OrderID"));
		assertEquals("회원1001", server.memberOf(answer.getString("OrderID")));
		assertEquals(paid.getStringExtra("INAPP_PURCHASE_DATA"), answer.getString("PurchaseData"));
		assertEquals(paid.getStringExtra("INAPP_DATA_SIGNATURE"), answer.getString("DataSignature"));
		assertEquals("gem_pack", new JSONObject(answer.getString("SkuDetails")).getString("productId"));
		assertFalse(play.owns("gem_pack"));
	}

	@Test
	public void buyItemFailuresAnswerErr1() throws Exception {
		unityInit(null);
		// A member ID of "0" and an empty sale ID give the same message, while an empty member ID
		// ends in "Err=2", matching the server's Err 2 for an empty memberNo.
		billing.UnityBuyItem("0", "gem_pack");
		assertError("Input memberID and saleID!", nextMessage());
		billing.UnityBuyItem("1001", "");
		assertError("Input memberID and saleID!", nextMessage());
		billing.UnityBuyItem("", "gem_pack");
		assertError("Err=2", nextMessage());

		billing.UnityBuyItem("1001", "unknown_sku");
		// The answer comes only once the purchase activity is open; 4 is the stub's
		// ITEM_UNAVAILABLE for a SKU outside its catalogue.
		openPurchaseActivity();
		assertError("getBuyPending response=4", nextMessage());

		billing.UnityBuyItem("1001", "gem_pack");
		// Called while the first purchase is still open, so it is refused; the first flow is then
		// cancelled, and RESULT_CANCELED is 0.
		billing.UnityBuyItem("1002", "gem_pack");
		assertError("Session name=BuyItem already in!", nextMessage());
		shadowOf(openPurchaseActivity()).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertError("onActivityResult ResultCode=0", nextMessage());
	}

	@Test
	public void initAnswersErr1WhenPlayCannotBeBound() throws Exception {
		shadowOf(game.getApplication()).declareActionUnbindable(PlayBillingService.BIND_INTENT.getAction());

		assertError("onIABHelper Init failed bindService", unityInit(null));
		assertFalse(billing.IsPurchaseAvailable());
	}

	@Test
	public void itemInfoComesFromGooglePlay() throws Exception {
		unityInit(null);
		AtomicReference<ArrayList<ItemData>> items = new AtomicReference<>();
		// Asks for one catalogued SKU and one unknown SKU; the callback runs later, so await polls
		// until it sets the list.
		billing.iabHelper.InitItemInfoFromGooglePlay(new ArrayList<>(Arrays.asList("gem_pack", "unknown_sku")),
				resultData -> items.set(resultData.res_getSkuDetail_ItemList));

		ItemData item = await(items::get).get(0);
		// The stub leaves unknown SKUs out of its details list, so only gem_pack remains.
		assertEquals(1, items.get().size());
		assertEquals(Arrays.asList("gem_pack", "inapp", "Gems", "$0.99", "A pack of gems"),
				Arrays.asList(item.ID, item.Type, item.Title, item.Price, item.Desc));
	}

	@Test
	public void destroyUnbindsPlayBilling() throws Exception {
		unityInit(null);
		billing.iabHelper.Destroy();

		assertTrue(shadowOf(game.getApplication()).getBoundServiceConnections().isEmpty());
		assertEquals(1, shadowOf(game.getApplication()).getUnboundServiceConnections().size());
	}
}
