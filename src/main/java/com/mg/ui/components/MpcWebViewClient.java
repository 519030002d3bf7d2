/*
 * Intercepts navigation in an MPCWebView. Each finished page goes through applySafeSearch, which
 * appends a host-specific filter parameter to search URLs. The page is reloaded with that URL when
 * the ClientState has the feature on, or when the desktop user agent had to be switched in.
 * shouldOverrideUrlLoading turns custom schemes such as intent, vnd, tel, mailto, market and rtsp
 * into intents or tracking events instead of loading them. HTTP auth and certificate errors open
 * dialogs whose button listeners receive the pending handler. The only state is the ClientState
 * given at construction, which is read on page and resource callbacks.
 */
package com.mg.ui.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.mg.R;
import com.mg.filter.FilterRegistry;
import com.mg.net.AppConstants;
import com.mg.net.UrlUtils;
import com.mg.pc.applicationlocker.TopApplication;
import com.mg.pc.client.ClientState;
import com.mg.tracking.EventTracker;

public class MpcWebViewClient extends WebViewClient {
	
		/** Safesearch config **/
		private ClientState safeSearchConfig;
		
		/**
		 * Creates a new instance.
		 * 
		 * @param config the safe search configuration
		 */
		public MpcWebViewClient(ClientState config) {
			// Stored without a null check; isSafeSearchEnabled is called on it from onLoadResource
			// and onPageFinished.
			this.safeSearchConfig = config;
		}
		
		/**
		 * Applies the filter based on the filter parameter configurations
		 * 
		 * @param url	a String representing the fully qualified URL
		 * @return		the transformed URL by adding the required parameters in the query string
		 */
		
		private static String applySafeSearch(final String url) {			
			// Stays empty if anything below throws, and onPageFinished treats an empty result as
			// nothing to do. For example, an opaque URL such as about:blank has a null host, so
			// the first host.contains call throws and the method returns "".
			String safeStr = "";
			try {
				Uri uri = Uri.parse(url);
				StringBuilder safe = new StringBuilder(url);
				
				String host = uri.getHost();
				String path = uri.getPath();
				String query = uri.getQuery();
				
				// Hosts are matched by substring and only the first matching branch runs, so a
				// host containing both "live" and "msn" takes the "live" branch. The first branch
				// needs no query or path at all.
				if(host.contains("alltheweb")) {  //alltheweb
					if(!url.contains("&copt_offensive=on")) {
						safe.append("&copt_offensive=on");
					}
				} else if(host.contains("vinden") && !TextUtils.isEmpty(path) && query != null && !query.contains("&ss=y")) { //vinden.nl
					if(!url.contains("&ss=y")) {
						safe.append("&ss=y");
					}	
				} else if(host.contains("zoeken") && !TextUtils.isEmpty(path) && query != null && !query.contains("&ss=y")) { //zoeken.nl
					if(!url.contains("&ss=y")) {
						safe.append("&ss=y");
					}	
				} else if(host.contains("live") && path.contains("/search") && query != null && !query.contains("&adlt=strict")) { //live
					if(!url.contains("&adlt=strict")) {
						safe.append("&adlt=strict");
					}
				} else if(host.contains("msn") && path.contains("/search") && query != null && !query.contains("&adlt=strict")) { //MSN
					if(!url.contains("&adlt=strict")) {
						safe.append("&adlt=strict");
					}
				} else if(host.contains("bing") && path.contains("/search") && query != null && !query.contains("&adlt=strict")) { //BING
					if(!url.contains("&adlt=strict")) {
						safe.append("&adlt=strict");
					}
				} else if(host.contains("google") && (url.contains("?q=") || url.contains("&q="))) { //Google
					if(!url.contains("&safe=active")) {
						safe.append("&safe=active");
					}
				} else if(host.contains("yahoo") && query != null && (path.contains("/mobile/s") || query.contains("/search") || path.contains("/search")) && !path.contains("&vm=r")) { //yahoo
					if(!url.contains("&vm=r")) {
						safe.append("&vm=r");
					}
				} else if(host.contains("dogpile") && path.contains("/search/") && query != null && !query.contains("&adultfilter=heavy")) { //dogpile
					if(!url.contains("&adultfilter=heavy")) {
						safe.append("&adultfilter=heavy");
					}
				} else if(host.contains("search.lycos") && query != null && !query.contains("&adf=on")) { //Lycos
					if(!url.contains("&adf=on")) {
						safe.append("&adf=on");
					}
				} else if(host.contains("youtube") && (url.contains("?q=") || url.contains("&q=")) && !url.contains("&safe=active")) { //youtube
					safe.append("&safe=active");
				}
				// When no branch matches, the URL comes back unchanged, and onPageFinished then
				// sees no difference.
				safeStr = safe.toString();
			} catch (Exception ex) {
				Log.e("Exception in MPCWebViewClient::getSafeString()", ex.getMessage());
			}			
			return safeStr;
		}
		
		/**
		 * Switches the view to the desktop user agent string
		 * 
		 * @param view the current view
		 * @return whether the user agent string changed
		 */
		private boolean toggleDesktopUserAgent(final WebView view, final String url)
		{
			// The agent is read before it is overwritten, so the comparison reports whether this
			// call changed it. Once the desktop string is in place, every later call returns
			// false. The url argument is not used.
			String currentUA = view.getSettings().getUserAgentString();
			view.getSettings().setUserAgentString(AppConstants.DESKTOP_USER_AGENT);
			
			return !currentUA.equals(view.getSettings().getUserAgentString());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onLoadResource (final WebView view, final String url) {
		 
			// Only resources whose URL starts with one of these prefixes and carries "&q=" are
			// handed to the view's open method, and only while the config has the feature enabled.
			// A "?q=" URL does not match.
			if((url.startsWith("http://m.youtube.com") || url.startsWith("http://www.m.youtube.com") 
					|| url.startsWith("https://m.youtube.com") || url.startsWith("https://www.m.youtube.com")
					|| url.startsWith("http://google") || url.startsWith("https://google") || url.startsWith("https://www.google") || url.startsWith("http://www.google")) && url.contains("&q=")) {
				if(safeSearchConfig.isSafeSearchEnabled()) {
					((MPCWebView)view).open(url);
				}
			}
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onPageFinished(final WebView view, final String url) {
			
			try {
				
				String safeString = applySafeSearch(url);
				// An empty result means applySafeSearch failed; in that case nothing is reloaded,
				// ended or tracked, and only the superclass is called.
				if(safeString != null && safeString != "") {
					
					// The || short-circuits. The user agent is switched only when the first part
					// is false, which happens when the feature is off or the URL is already
					// filtered. If that switch changes the agent, the page reloads with
					// safeString, which may carry the filter parameter even with the feature off.
					// Example with the feature enabled: a search URL with "?q=cats" finishes, gets
					// "&safe=active" appended and reloads. On the next finish the strings are
					// equal, and the page is ended and tracked.
					if((safeSearchConfig.isSafeSearchEnabled() && !TextUtils.equals(url, safeString)) || toggleDesktopUserAgent(view, url)) {
						
						// ensure that this is not an gmail account
						if (!url.contains("mail.google")) {
							// A URL containing "mail.google" is never reloaded here. It also skips
							// endPageLoad and tracking in this pass.
							view.loadUrl(safeString);
						}
					} else {			
						((MPCWebView)view).endPageLoad();
						
						// track the new page
						EventTracker.getInstance().track("EVT_WEB_ON_PAGE_FINISHED", url);
					}
				}
				
				// Runs on every path that does not throw, whether or not a reload was issued.
				super.onPageFinished(view, url);

			} catch (Exception ex) {
				Log.e(getClass().getSimpleName(), "Exeption in MPCWebViewClient::onPageFinished()", ex);
			}
		}

		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onPageStarted (WebView view, String url, Bitmap favicon) {
			
			// replace the "about:start" page with the google url
			if (url.equals("about:start")) {
				// The load of the replacement page does not return early, so beginPageLoad and
				// tracking still run for about:start itself.
				view.loadUrl("http://www.google.com/");
			}
			((MPCWebView)view).beginPageLoad();
			EventTracker.getInstance().track("EVT_WEB_ON_PAGE_STARTED", url);
			super.onPageStarted (view, url, favicon);
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
			final MPCWebView webView = ((MPCWebView) view);			
			final Context context = webView.getContext();
			
			String[] up = null;
			String username = null;
			String password = null;

			// Stored credentials are used only when the handler allows it, and only if the stored
			// array has exactly two entries: username, then password.
			if (handler.useHttpAuthUsernamePassword() && view != null) {
				up = view.getHttpAuthUsernamePassword(host, realm);
				if (up != null && up.length == 2) {
					username = up[0];
					password = up[1];
				}
			}

			// Both values are needed to answer without asking. Otherwise the dialog is shown,
			// prefilled with whichever single value was found.
			if (username != null && password != null) {
				handler.proceed(username, password);
			} else {
				final View v = LayoutInflater.from(context).inflate(R.layout.http_auth_dialog, null);
				if (username != null) {
					((EditText) v.findViewById(R.id.username_edit)).setText(username);
				}				
				if (password != null) {
					((EditText) v.findViewById(R.id.password_edit)).setText(password);
				}
				
				// The title resource is formatted with host and realm as its two arguments. The
				// handler goes to all three listeners, so it is available however the dialog is
				// closed.
				AlertDialog dialog = new AlertDialog.Builder(context).setTitle(String.format(context.getString(R.string.HttpAuthenticationDialog_DialogTitle), host, realm))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setView(v)
						.setPositiveButton(R.string.Commons_Proceed, new HttpAuthProceedListener(this, v, view, host, realm, handler))
						.setNegativeButton(R.string.Commons_Cancel, new HttpAuthCancelListener(this, handler))
						.setOnCancelListener(new HttpAuthDismissListener(this, handler)).create();
				// The keyboard is requested as the dialog opens. Focus moves to the username field
				// only after show, when the dialog's views exist.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				dialog.show();
				v.findViewById(R.id.username_edit).requestFocus();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override		
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
			// If anything throws, it is logged and no dialog appears; neither proceed nor cancel
			// is called from this method.
			try {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(((MPCWebView) view).getContext());
				
				String message = "Certificate error.";
		        // Only four primary errors get a specific text; any other code keeps the generic
		        // "Certificate error." message.
		        switch (error.getPrimaryError()) {
		            
		        	case SslError.SSL_NOTYETVALID:
		                message = "The certificate is not yet valid.";
		                break;
		            
		        	case SslError.SSL_EXPIRED:
		                message = "The certificate has expired.";
		                break;
		            
		        	case SslError.SSL_IDMISMATCH:
		                message = "The certificate Hostname mismatch.";
		                break;
		            
		        	case SslError.SSL_UNTRUSTED:
		                message = "The certificate authority is not trusted.";
		                break;

		        }
		        
		        // YES reaches handler.proceed through SslProceedListener, and NO reaches
		        // handler.cancel through SslCancelListener.
		        builder.setPositiveButton("YES", new SslProceedListener(this, handler));
		        builder.setNegativeButton("NO", new SslCancelListener(this, handler));
		        
		        final AlertDialog dialog = builder.create();
		        // Appended after the switch so every variant ends with the same question.
		        message += " Do you want to continue anyway?";
		        
		        dialog.setTitle("SSL Certificate Error");
		        dialog.setMessage(message);
		        dialog.show();
		        
			} catch (Exception ex) {
				Log.e("Exception in onReceivedSslError()", "Exception in onReceivedSslError()::", ex);
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

			// Returning false lets the WebView load the blank page itself.
			if(url.equalsIgnoreCase("about:blank")) {
				return false;
			}
							
			// Intent
			if (url.startsWith("intent://")) {
                try {
                	// Parsing the intent URI may throw, and so may Uri.parse when the intent has
                	// no browser_fallback_url extra. Both cases land in the catch below and return
                	// false. The fallback URL is opened in the browser package named by the
                	// Browserpkg resource.
                	Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                	Intent fIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("browser_fallback_url")));
                	fIntent.setPackage(TopApplication.getInstance().getString(R.string.Browserpkg));
                	((MPCWebView)view).open(fIntent);
                } catch (Exception e) {
                        Log.w("Bad URI %s", url, e);
                        return false;
                }
				return true;
			}

			if (url.startsWith("vnd.")) {
				// check for youtube
				if (url.startsWith("vnd.youtube:")) {
					final int p = url.indexOf("?");
					
					if (p > 0) {
						// parse the video ID
						final String vId = url.substring("vnd.youtube:".length(), p);
						((MPCWebView)view).open(Uri.parse(String.format("http://www.youtube.com/v/%s", vId)));
						
					} else {
						// Without a "?" the URL is only tracked. It is still consumed by the
						// return true below, so it never loads.
						EventTracker.getInstance().track("EVT_VND_URL", url);
					}
					
				} else {
					EventTracker.getInstance().track("EVT_VND_URL", url);
				}
				
				return true;
				
			} else if (url.startsWith("action:search?q=")) {
				// replace removes every occurrence of the prefix. The remainder is passed
				// unencoded as the format argument of the configured search pattern, and
				// AppConstants.DEFAULT_SEARCH_URL is used when GeneralSearchUrl is unset.
				final String query = url.replace("action:search?q=", "");
				view.loadUrl(String.format(FilterRegistry.getInstance().getSettings().getString("GeneralSearchUrl", AppConstants.DEFAULT_SEARCH_URL), query));
				return true;
			} else if (url.contains("buienradar.nl")) {
				// left to the web view
			} else if (url.startsWith("mailto:")) {
				// mailto links are tracked and consumed but not opened.
				EventTracker.getInstance().track("EVT_MAILTO_URL", url);
				return true;
			} else if(url.startsWith("tel:")) {
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				final Intent sendIntentNative = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            	((MPCWebView)view).open(sendIntentNative);
				return true;
			} else if(url.startsWith("intent://maps") || url.startsWith("https://maps.google") || url.startsWith("http://maps.google")) {
				// An explicit component is set, so the intent targets that maps activity rather
				// than going through a chooser.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));					
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				((MPCWebView)view).open(intent);
				return true;
			} else if(url.contains("gomarus.somtoday")){
				// The agent is changed and execution falls through to return false, so the WebView
				// loads this page itself without the word-filter check.
				view.getSettings().setUserAgentString(AppConstants.DESKTOP_USER_AGENT);
			} else if(url.contains("market://")) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Sends store links straight to that store activity instead of loading them in the
				// WebView.
				intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
				((MPCWebView)view).open(intent);
				return true;
			} else if(url.startsWith("rtsp://")){
				Uri loc = Uri.parse(url);
				final Intent intent = new Intent(Intent.ACTION_VIEW, loc);
				((MPCWebView)view).open(intent);
				return true;
			}
			// send through google filter
			else if (!url.startsWith("http://www.google.com/gwt/x?u=") && UrlUtils.containsFilteredWord(view.getContext(), url)) {
				Log.i(getClass().getSimpleName(), "shouldOverrideUrlLoading()1010: " + url);
				view.loadUrl(String.format("http://www.google.com/gwt/x?u=%s", Uri.encode(url)));
				return true;
			} else {
				view.loadUrl(url);
			}				
			
			// Reached by the buienradar.nl, gomarus.somtoday and final else branches.
			return false;
		}
	}
