/*
 * Runs a sign-in page inside a WebView and reports the result to the calling activity. The page
 * address comes from the "url" extra. Each page start is checked against the "redirect_url" extra.
 * On a match, the oauth_verifier and oauth_token query parameters are returned with RESULT_OK.
 * Pressing back returns RESULT_CANCELED. Cookies and cache are cleared before the first load.
 */
package by.zenreno.social.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import by.zenreno.socialapi.R;

public class TwitterLoginActivity extends Activity 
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
        // Window features must be requested before setContentView below, or the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		String url = getIntent().getStringExtra(URL);
		redirect_url = getIntent().getStringExtra(REDIRECT_URL);
		setContentView(R.layout.twitter);

		Log.i("TwitterLoginActivity", "onCreate url = " + url);

		webview = (WebView) findViewById(R.id.web);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.clearCache(true);
		webview.setWebViewClient(new TwitterWebViewClient());
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		webview.loadUrl(url);
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// Cancellation carries no result intent, so the caller gets no token extras.
		setResult(RESULT_CANCELED);
		finish();
	}

	class TwitterWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			parseUrl(url);
			Log.i("TwitterWebViewClient", "start url = " + String.valueOf(url).replaceFirst("[?#].*", ""));
			setProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			super.onPageFinished(view, url);
			setProgressBarIndeterminateVisibility(false);
			Log.i("TwitterWebViewClient", "start finish = " + String.valueOf(url).replaceFirst("[?#].*", ""));
		}
	}

	// When the redirect URL is reached, hands the OAuth verifier and token back to the caller.
	private void parseUrl(String url) 
	{
		try 
		{
			if (url == null)
				return;
			Uri uri = Uri.parse(url);
			
			// This is a prefix match, so any URL that begins with redirect_url counts, whatever
			// its query string. A missing redirect_url extra throws here, and the catch below
			// swallows it.
			if (url.startsWith(redirect_url))
			{
				String verifier = uri.getQueryParameter("oauth_verifier");
    	   		String token = uri.getQueryParameter("oauth_token");
    	   		Intent intent = new Intent();

    	   		Log.i("TwitterLoginActivity", "verifier received = " + (verifier != null));
    	   		Log.i("TwitterLoginActivity", "token received = " + (token != null));
  
    	   		// An absent parameter is stored as a null extra, so the caller must check each
    	   		// one.
    	   		intent.putExtra("oauth_verifier", verifier);
    	   		intent.putExtra("oauth_token", token);
    	   		setResult(Activity.RESULT_OK, intent);
    	   		finish();
   		   }
		}
		catch (Exception e)
		{
			// A failure leaves the activity open, and it sets no result.
			e.printStackTrace();
		}
	}
}
