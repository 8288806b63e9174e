/*
 * Robolectric tests for MainActivity: each test gets a freshly set-up activity and checks how it
 * configures and loads the WebView, when the placeholder view hides, and how links open. They also
 * check back-key handling, which walks web history first, then needs a second press within two
 * seconds to exit, and that tips reuse one centred custom toast.
 */
package com.welvenor;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * setup() takes the activity through create, start and resume, so the view lookups in the
	 * fields below find laid-out views.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	private final WebView webView = activity.findViewById(R.id.webView);
	private final ShadowWebView web = shadowOf(webView);
	private final View holder = activity.findViewById(R.id.holder);

	private boolean press(int key) {
		return activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
	}

	/**
	 * Asserts centred gravity before reading the text; it throws if no toast has been shown yet.
	 */
	private String tip() {
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(Gravity.CENTER, toast.getGravity());
		return ((TextView) toast.getView().findViewById(R.id.toast_tip)).getText().toString();
	}

	@Test
	public void launchLoadsSiteBehindPlaceholder() {
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());
		assertEquals("https://wap.site.example", web.getLastLoadedUrl());
		assertEquals(0, activity.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC);
		assertEquals(View.VISIBLE, holder.getVisibility());
	}

	@Test
	public void placeholderHidesAfterThreeSeconds() {
		// 2500 ms then 500 more shows the placeholder still up just before 3000 ms and gone once
		// 3000 ms have passed.
		ShadowLooper.idleMainLooper(2500, MILLISECONDS);
		assertEquals(View.VISIBLE, holder.getVisibility());
		ShadowLooper.idleMainLooper(500, MILLISECONDS);
		assertEquals(View.GONE, holder.getVisibility());
	}

	@Test
	public void placeholderHidesWhenPageIsLoaded() {
		// Progress 99 leaves the placeholder up; only 100 hides it before the timer does.
		web.getWebChromeClient().onProgressChanged(webView, 99);
		assertEquals(View.VISIBLE, holder.getVisibility());
		web.getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, holder.getVisibility());
	}

	@Test
	public void linkOpensInTheApp() {
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://a.example"));
		assertEquals("https://a.example", web.getLastLoadedUrl());
	}

	@Test
	public void backWalksWebHistory() {
		// With two history entries the WebView can go back, so back calls goBack once and shows no
		// exit tip.
		web.pushEntryToHistory("https://wap.site.example");
		web.pushEntryToHistory("https://a.example");
		assertTrue(press(KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
		assertTrue(press(KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次 退出" + activity.getString(R.string.app_name), tip());
		// Sleeping past two seconds makes the next press count as a first press again: a second
		// tip, no finish. The third press, within the window, finishes, and a non-back key is not
		// consumed.
		Thread.sleep(2100);
		assertTrue(press(KeyEvent.KEYCODE_BACK));
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		assertTrue(press(KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertFalse(press(KeyEvent.KEYCODE_A));
	}

	@Test
	public void tipReusesOneCustomToast() {
		activity.Tip("a", Toast.LENGTH_LONG);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		assertEquals("a", tip());
		activity.Tip("b", Toast.LENGTH_SHORT);
		// The second Tip updates the same Toast object rather than making a new one.
		assertSame(toast, ShadowToast.getLatestToast());
		assertEquals("b", tip());
	}
}
