/*
 * Shows one web page in a WebView, covered by a placeholder image until the page fully loads or
 * three seconds pass, whichever comes first. Links open inside the WebView. The back key steps
 * back through page history, then needs a second press to close.
 */
package com.welvenor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
	/**
	 * Time in milliseconds within which a second back press closes the activity.
	 */
	private static final int TIME = 2000;
	private WebView webView;
	private ImageView holder;
	private Handler handler;
	private Context context;
	private long pressTime;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		handler = new Handler();
		webView = findViewById(R.id.webView);
		holder = findViewById(R.id.holder);
		// Hide the placeholder image after a delay even if the page is still loading
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (holder.getVisibility() == View.VISIBLE) {
					holder.setVisibility(View.GONE);
				}
			}
		}, 3000);
		webView.getSettings().setJavaScriptEnabled(true);
		// Caching is off, so every load fetches fresh content.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the placeholder as soon as loading reaches 100, which can happen before
				// the three-second timer fires.
				if (newProgress == 100) {
					if (holder.getVisibility() == View.VISIBLE) {
						holder.setVisibility(View.GONE);
					}
					handler = null;
				}
			}
		});
		webView.loadUrl("https://wap.site.example");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				// Presses at 0 and 1500 ms close the activity. Presses at 0 and 2500 ms only show
				// the prompt twice, because each prompt restarts the window.
				if (System.currentTimeMillis() - pressTime > TIME) {
					Tip("再按一次 退出" + getResources().getString(R.string.app_name),
							Toast.LENGTH_SHORT);
					pressTime = System.currentTimeMillis();
				} else {
					System.gc();
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The first call inflates the layout and fixes the duration. Later calls only change the text,
	 * so their time argument has no effect.
	 */
	public void Tip(String msg, int time) {
		if (toast == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.mytoast,
					null);
			TextView message = view.findViewById(R.id.toast_tip);
			message.setText(msg);
			toast = new Toast(context);
			if (time == Toast.LENGTH_SHORT) {
				toast.setDuration(Toast.LENGTH_SHORT);
			} else {
				toast.setDuration(Toast.LENGTH_LONG);
			}
			toast.setView(view);
		} else {
			TextView message = toast.getView().findViewById(R.id.toast_tip);
			message.setText(msg);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
