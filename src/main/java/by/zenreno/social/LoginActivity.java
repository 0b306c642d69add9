package by.zenreno.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import by.zenreno.socialapi.R;

/**
 * VK web login. Expects URL and REDIRECT_URL extras; finishes with RESULT_OK and the reached
 * redirect URL in the URL extra, or RESULT_CANCELED on back.
 */
public class LoginActivity extends Activity
{
	public final static String REDIRECT_URL = "redirect_url";
	public final static String URL = "url";
	private WebView webview;
	private String redirect_url;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		String url = getIntent().getStringExtra(URL);
		redirect_url = getIntent().getStringExtra(REDIRECT_URL);
		setContentView(R.layout.twitter);

		webview = (WebView) findViewById(R.id.web);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.clearCache(true);
		webview.setWebViewClient(new VkWebViewClient());
		CookieSyncManager.createInstance(this);
		// No earlier VK session carries into this login.
		CookieManager.getInstance().removeAllCookie();

		webview.loadUrl(url);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}

	class VkWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			parseUrl(url);
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			setProgressBarIndeterminateVisibility(false);
		}
	}

	// The token (or the error) is in the redirect URL's fragment; the caller parses it.
	private void parseUrl(String url)
	{
		if (url == null || redirect_url == null || !url.startsWith(redirect_url))
			return;
		Log.i("LoginActivity", "redirect reached");
		Intent intent = new Intent();
		intent.putExtra(URL, url);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
