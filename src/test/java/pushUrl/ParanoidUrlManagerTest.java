package pushUrl;

import static com.unity3d.player.UnityHost.phoneWithBrowserOnly;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParanoidUrlManagerTest {
	/**
	 * The & and # must be percent-encoded inside href; otherwise they would end the parameter or
	 * start the fb URI's fragment, and the href check would fail.
	 */
	private static final String URL = "https://example.com/event?id=3&lang=ko#top";
	private UnityPlayerNativeActivity game;

	@Before
	public void setUp() {
		game = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
	}

	@Test
	public void linkOpensInTheFacebookApp() {
		new ParanoidUrlManager().SendUrl(URL);

		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("fb://facewebmodal/f", view.getData().buildUpon().clearQuery().build().toString());
		assertEquals(URL, view.getData().getQueryParameter("href"));
	}

	@Test
	public void linkFallsBackToThePlainUrlWithoutTheApp() {
		phoneWithBrowserOnly(URL);

		new ParanoidUrlManager().SendUrl(URL);

		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(URL, view.getDataString());
	}
}
