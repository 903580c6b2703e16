/*
 * Payment screen. A background task fetches an RSA key from the URL in the launching intent and
 * encrypts the amount and currency with it. On the main thread, the order fields and the encrypted
 * value are then posted to the gateway's transaction page in a WebView. When the gateway's
 * response page finishes loading, injected JavaScript passes the page HTML to
 * MyJavaScriptInterface, which classifies the outcome and returns it as the activity result. All
 * order data comes from intent extras.
 */
package garneRa.products.cTunes.view;

import garneRa.products.cTuneStore.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.media.RsaEncryptor;
import app.media.HttpRequester;
import app.media.QueryUtils;
import app.media.SharedAppState;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class WebViewActivity extends Activity {
	/** The payment gateway; the "paymentHost" setting points it elsewhere. */
	public static final String PAYMENT_HOST = "https://secure.ccavenue.com";
	/**
	 * Launching intent, from which every order field is read.
	 */
	Intent paymentIntent;
	/**
	 * Encrypted amount and currency; stays null unless a usable key arrives, and then
	 * onPostExecute stops the payment.
	 */
	String encVal;
	private ProgressDialog progressDialog;

	public void showToast(String msg) {
		Toast.makeText(this, "Toast: " + msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		this.paymentIntent = getIntent();
		// The task's onPreExecute creates the progress dialog that onPostExecute later dismisses,
		// so the dialog exists before any background work starts.
		new PaymentRequestTask().execute(new Void[0]);
	}

	private class PaymentRequestTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			// Fetch the RSA key and use it to encrypt the amount and currency.
			HttpRequester requester = new HttpRequester();
			List<BasicNameValuePair> headerParams = new ArrayList<BasicNameValuePair>();
			headerParams.add(new BasicNameValuePair("access_code", WebViewActivity.this.paymentIntent.getStringExtra("access_code")));
			headerParams.add(new BasicNameValuePair("order_id", WebViewActivity.this.paymentIntent.getStringExtra("order_id")));
			String rsaKeyData = requester.sendRequest(WebViewActivity.this.paymentIntent.getStringExtra("rsa_key_url"), 2, headerParams);

			System.out.println(rsaKeyData);
			// The key is used only when it is non-empty and does not contain "ERROR"; otherwise
			// encVal stays null.
			if (!QueryUtils.nullToEmpty(rsaKeyData).equals("") && QueryUtils.nullToEmpty(rsaKeyData).toString().indexOf("ERROR") == -1) {
				StringBuffer amountParams = new StringBuffer("");
				amountParams.append(QueryUtils.buildQueryParam("amount", WebViewActivity.this.paymentIntent
						.getStringExtra("amount")));
				amountParams.append(QueryUtils.buildQueryParam("currency", WebViewActivity.this.paymentIntent
                        .getStringExtra("currency")));

				// The last character of the built string is dropped before encryption; the post
				// body below is trimmed the same way.
				WebViewActivity.this.encVal = RsaEncryptor.encrypt(amountParams.substring(0, amountParams.length() - 1), rsaKeyData);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (WebViewActivity.this.progressDialog.isShowing()) {
                WebViewActivity.this.progressDialog.dismiss();
			}

            WebView webview = WebViewActivity.this.findViewById(R.id.webview);
            webview.getSettings().setJavaScriptEnabled(true);
            // Exposes the interface to page scripts as window.HTMLOUT, which the script injected
            // in onPageFinished calls.
            webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");


            webview.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(webview, url);

					// Only the gateway's response handler page is read back; every other page load
					// is ignored.
					if (url.indexOf("/ccavResponseHandler_Mobile.jsp") != -1) {
						// Sends the inner HTML of the page's html element, wrapped in head tags,
						// to processHTML.
						webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
				}
			});

			StringBuffer params = new StringBuffer();
			params.append(QueryUtils.buildQueryParam("access_code", WebViewActivity.this.paymentIntent
                    .getStringExtra("access_code")));
			params.append(QueryUtils.buildQueryParam("merchant_id", WebViewActivity.this.paymentIntent
                    .getStringExtra("merchant_id")));
			params.append(QueryUtils.buildQueryParam("order_id", WebViewActivity.this.paymentIntent
                    .getStringExtra("order_id")));
			params.append(QueryUtils.buildQueryParam("redirect_url", WebViewActivity.this.paymentIntent
                    .getStringExtra("redirect_url")));
			params.append(QueryUtils.buildQueryParam("cancel_url", WebViewActivity.this.paymentIntent
                    .getStringExtra("cancel_url")));
			if (WebViewActivity.this.encVal == null) {
				// No key came from the gateway, so nothing can be paid.
				WebViewActivity.this.showToast("The payment gateway could not be reached.");
				WebViewActivity.this.finish();
				return;
			}
			// The ciphertext is URL-encoded because it goes into a form-encoded POST body.
			params.append(QueryUtils.buildQueryParam("enc_val", URLEncoder.encode(WebViewActivity.this.encVal)));

			String postParams = params.substring(0, params.length() - 1);
			try {
                // Posts the trimmed body as UTF-8 bytes to the transaction path of the configured
                // host.
                webview.postUrl(getSharedPreferences(SharedAppState.preferencesName, MODE_PRIVATE)
                        .getString("paymentHost", PAYMENT_HOST) + "/transaction/initTrans", EncodingUtils.getBytes(postParams, "UTF-8"));

			} catch (Exception e) {
				WebViewActivity.this.showToast("Exception occured while opening webview.");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			WebViewActivity.this.progressDialog = new ProgressDialog(WebViewActivity.this);
			WebViewActivity.this.progressDialog.setMessage("Please wait...");
			WebViewActivity.this.progressDialog.setCancelable(false);
			WebViewActivity.this.progressDialog.show();
		}
	}

	/**
	 * Called from page JavaScript on the WebView's bridge thread, not the main thread.
	 */
	public class MyJavaScriptInterface {

		@JavascriptInterface
		public void processHTML(String html) {
			String status = null;

			// Keywords are checked in a fixed order, so a page that contains both "Failure" and
			// "Success" is reported as DENIED.
			if (html.indexOf("Failure") != -1) {
				status = "DENIED";
			} else if (html.indexOf("Success") != -1) {
				status = "SUCCESS";
			} else if (html.indexOf("Aborted") != -1) {
				status = "ABORTED";
			} else {
				status = "UNKNOWN";
			}
			Intent intent = new Intent();
			intent.putExtra("transStatus", status);
			// The caller receives result code 2 with the transStatus extra, and the activity then
			// closes.
			WebViewActivity.this.setResult(2, intent);
			WebViewActivity.this.finish();
		}
	}
}
