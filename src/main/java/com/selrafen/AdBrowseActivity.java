package com.selrafen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

public class AdBrowseActivity extends Activity implements View.OnClickListener {
	/**
	 * Bitmaps shared by all instances; each is loaded from assets only while it is still null, and
	 * only in browser mode.
	 */
	static Bitmap backNormalBitmap;
	static Bitmap backSelectBitmap;
	private static Bitmap exitNormalBitmap;
	static Bitmap forwardNormalBitmap;
	static Bitmap forwardSelectBitmap;
	private static Bitmap refreshNormalBitmap;
	private static Bitmap bottomBgBitmap;
	private static Bitmap topBgBitmap;
	private static Bitmap searchBtnBitmap;

	private View contentLayout;

	String logTag = "AdBrowseActivity";
	WebView webView;

	ProgressBar progressBar;

	/**
	 * Filled from intent extras only in browser mode; in point-view mode they keep their defaults
	 * (null, -1, -1).
	 */
	String feeUri;
	int adId = -1;
	int flag = -1;
	AdAction adInfo;
	/**
	 * Per-page state flags that the static helpers below change; only adStarted is read in this
	 * file, by onKeyDown.
	 */
	boolean finishedLoading = false;
	boolean backPressed = false;
	boolean adStarted = false;
	boolean adOpened = false;

	private QuickShortcut refreshButton;
	private QuickShortcut exitButton;
	private QuickShortcut searchButton;

	QuickShortcut backButton;
	QuickShortcut forwardButton;

	private LinearLayout bottomBar;
	private LinearLayout topBar;
	
	EditText urlEdit;
	private boolean isPointView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Decides which of the two layouts is built; a missing extra means browser mode.
		isPointView = getIntent().getBooleanExtra("isPointView", false);
		url = getIntent().getStringExtra("url");

		if(!isPointView){
			if (backNormalBitmap == null) {
				backNormalBitmap = AdUtils.loadAssetBitmap("back_normal.png");
			}
			if (backSelectBitmap == null) {
				backSelectBitmap = AdUtils.loadAssetBitmap("back_select.png");
			}
			if (exitNormalBitmap == null) {
				exitNormalBitmap = AdUtils.loadAssetBitmap("exit_normal.png");
			}
			if (refreshNormalBitmap == null) {
				refreshNormalBitmap = AdUtils.loadAssetBitmap("refresh_normal.png");
			}
			if (forwardNormalBitmap == null) {
				forwardNormalBitmap = AdUtils.loadAssetBitmap("forward_normal.png");
			}
			if (forwardSelectBitmap == null) {
				forwardSelectBitmap = AdUtils.loadAssetBitmap("forward_select.png");
			}
			if (bottomBgBitmap == null) {
				bottomBgBitmap = AdUtils.loadAssetBitmap("bottom_bg.png");
			}
			if (topBgBitmap == null) {
				topBgBitmap = AdUtils.loadAssetBitmap("top_bg.png");
			}
			if (searchBtnBitmap == null) {
				searchBtnBitmap = AdUtils.loadAssetBitmap("searchbtn.png");
			}

			feeUri = getIntent().getStringExtra("feeuri");
			adId = getIntent().getIntExtra("adid", -1);
			flag = getIntent().getIntExtra("flag", -1);

			// The null checks mean views are created only on the first onCreate of this instance
			// and reused afterwards.
			if (webView == null)
				webView = new WebView(this);
			WebSettings settings = webView.getSettings();
			// Plugins are turned off on API level 7 (ECLAIR_MR1) and below and turned on above it.
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
				settings.setPluginsEnabled(false);
			} else {
				settings.setPluginsEnabled(true);
			}
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setBuiltInZoomControls(true);
			settings.setJavaScriptEnabled(true);
			settings.setSupportZoom(true);
			settings.setAllowFileAccess(true);
			// Each listener receives this activity, so it can reach the package-level helpers and
			// flags defined below.
			webView.setDownloadListener(new BrowseDownloadListener(this));
			webView.setWebViewClient(new BrowseWebViewClient(this));
			webView.setWebChromeClient(new BrowseChromeClient(this));
			webView.setOnTouchListener(new BrowseTouchListener(this));

			LinearLayout layout = new LinearLayout(this);
			layout.setFocusable(true);
			layout.setOrientation(LinearLayout.VERTICAL);
			{
				if (bottomBar == null) {
					bottomBar = new LinearLayout(this);
				}
				bottomBar.setOrientation(LinearLayout.HORIZONTAL);
				bottomBar.setBackgroundDrawable(new BitmapDrawable(
						bottomBgBitmap));
				bottomBar.setPadding(5, 10, 5, 10);
			}
			{
				if (topBar == null) {
					topBar = new LinearLayout(this);
				}
				topBar.setOrientation(LinearLayout.HORIZONTAL);
				topBar.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				topBar.setBackgroundDrawable(new BitmapDrawable(topBgBitmap));
				topBar.setPadding(5, 2, 5, 2);
				topBar.setGravity(Gravity.CENTER_HORIZONTAL);

				if (progressBar == null) {
					progressBar = new ProgressBar(this);
				}
				// A ProgressBar built from a plain constructor is indeterminate-only and ignores
				// setIndeterminate(false), so the private "mOnlyIndeterminate" field is cleared by
				// name first; only then can the following calls turn it into a horizontal bar with
				// real progress.
				ViewUtil.setPrivateField(progressBar, "mOnlyIndeterminate", new Boolean(
						false));
				progressBar.setIndeterminate(false);
				progressBar.setProgressDrawable(getResources().getDrawable(
						android.R.drawable.progress_horizontal));
				progressBar.setIndeterminateDrawable(getResources()
						.getDrawable(
								android.R.drawable.progress_indeterminate_horizontal));
				// The range 0–100 is the same scale as WebView load-progress percentages.
				progressBar.setMax(100);
				progressBar.setSecondaryProgress(1);

				if (urlEdit == null) {
					urlEdit = new EditText(this);
				}
				// Fixed height of 55 pixels, with weight 1 against the search button's weight 4 in
				// the same row.
				urlEdit.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 55, 1.0f));
				((LinearLayout.LayoutParams) urlEdit.getLayoutParams()).setMargins(5, 2, 5, 2);
				urlEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
				urlEdit.setText(url);
				urlEdit.setOnKeyListener(new UrlKeyListener(this));

				if (searchButton == null) {
					searchButton = new QuickShortcut(this);
				}
				// The id refresh2 makes onClick load the typed address instead of reloading the
				// current page.
				searchButton.setId(R.id.refresh2);
				searchButton.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 4.0f));
				 ((LinearLayout.LayoutParams) searchButton.getLayoutParams()).setMargins(5, 5, 5, 8);
				searchButton.setBackgroundDrawable(new BitmapDrawable(
						searchBtnBitmap));
				searchButton.setOnClickListener(this);

				topBar.addView(urlEdit);
				topBar.addView(searchButton);
			}
			{
				// One params object is shared by all four bottom buttons; equal weight 1 lets them
				// split the bar evenly.
				LinearLayout.LayoutParams backLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
				// Weight 1, while every other child is wrap-content or fixed height, so the web
				// view takes all the remaining height.
				LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
				LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

				LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

				// The progress strip is a fixed 15 pixels high at the very top.
				LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 15);

				if (backButton == null) {
					backButton = new QuickShortcut(this);
				}
				backButton.setId(R.id.back);
				backButton.setClickable(true);

				if (forwardButton == null) {
					forwardButton = new QuickShortcut(this);
				}
				forwardButton.setId(R.id.forward);
				forwardButton.setClickable(true);

				if (refreshButton == null) {
					refreshButton = new QuickShortcut(this);
				}
				refreshButton.setId(R.id.refresh);
				refreshButton.setClickable(true);

				if (exitButton == null) {
					exitButton = new QuickShortcut(this);
				}
				exitButton.setId(R.id.exit);
				exitButton.setClickable(true);

				backButton.setImageBitmap(backNormalBitmap);

				forwardButton.setImageBitmap(forwardNormalBitmap);
				refreshButton.setImageBitmap(refreshNormalBitmap);
				exitButton.setImageBitmap(exitNormalBitmap);
				// Back and forward start disabled because a freshly created view has no history.
				backButton.setEnabled(false);
				forwardButton.setEnabled(false);

				bottomBar.addView(backButton, backLayoutParams);
				bottomBar.addView(forwardButton, backLayoutParams);
				bottomBar.addView(refreshButton, backLayoutParams);
				bottomBar.addView(exitButton, backLayoutParams);
				bottomBar.setGravity(Gravity.CENTER);

				// Children are stacked top to bottom in this order: progress bar, URL bar, web
				// view, button bar.
				layout.addView(progressBar, progressLayoutParams);
				layout.addView(topBar, topLayoutParams);
				layout.addView(webView, webViewLayoutParams);
				layout.addView(bottomBar, bottomLayoutParams);
			}

			contentLayout = layout;
			setContentView(contentLayout);

			// Click listeners are attached after the layout is set; onClick tells the buttons
			// apart by the ids given above.
			backButton.setOnClickListener(this);

			forwardButton.setOnClickListener(this);
			refreshButton.setOnClickListener(this);
			exitButton.setOnClickListener(this);
		} else {
			{
				// Each point-view creation raises the stored "offerPosition" preference by one, so
				// a stored 3 becomes 4.
				AdUtils.putIntPref(this, "offerPosition", AdUtils.getIntPref(this, "offerPosition") + 1);
				if (webView == null)
					webView = new WebView(this);
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(false);
				WebSettings settings = webView.getSettings();
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
					settings.setPluginsEnabled(false);
				} else {
					settings.setPluginsEnabled(true);
				}
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setJavaScriptEnabled(true);
				settings.setBlockNetworkImage(false);
				settings.setAllowFileAccess(true);
				settings.setCacheMode(WebSettings.LOAD_NORMAL);
				// Point-view mode uses its own pair of web and chrome clients instead of the
				// browser-mode ones.
				webView.setWebViewClient(new AdBrowseWebClient(this));
				webView.setWebChromeClient(new PointChromeClient(this));
				
				LinearLayout layout = new LinearLayout(this);
				layout.setFocusable(true);
				layout.setOrientation(LinearLayout.VERTICAL);
				
				LinearLayout.LayoutParams linearlayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);				
				
				layout.addView(webView, linearlayoutParams);
				
				contentLayout = layout;
				setContentView(contentLayout);
			}
		}
		
		// Both modes end here; a null or empty "url" extra loads nothing and leaves the WebView
		// blank.
		loadPageUrl(url);
		AdUtils.logDebug(logTag, "onCreate()");
	}

	/**
	 * Does nothing for null or empty input. In point-view mode it first shows a cancelable
	 * progress dialog, stored in loadingDialog, whose cancel listener gets this activity; it then
	 * loads the address after normalizeUrl has added a scheme.
	 */
	final void loadPageUrl(String pageUrl) {
		if (pageUrl != null && !"".equals(pageUrl)) {
			if(isPointView){
				loadingDialog = ProgressDialog.show(this, "", "正在加载...");
				loadingDialog.setCancelable(true);
				loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
			}
			webView.loadUrl(normalizeUrl(pageUrl));
		}
	}

	@Override
	protected void onDestroy() {
		// Loading is stopped before the WebView is destroyed; any exception is only printed, so
		// super.onDestroy still runs.
		if (webView != null) {
			try {
				webView.stopLoading();
				webView.destroy();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes back in page history only when history exists and an ad has been
		// started (adOpened is cleared on the way). Otherwise it finishes the activity. The key is
		// consumed in both cases; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack() && adStarted) {
				adOpened = false;
				webView.goBack();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		AdUtils.logDebug(logTag, "onResume()");
		// Reloads the current page each time the activity comes to the foreground.
		webView.reload();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Splits the URL at "?" and reads '&'-separated params from the first query part. For
	 * "x?adid=7&action=http&actdata=a.com" it gives ad id 7, action "http" and action data
	 * "a.com". It returns null when there is no "?". Keys are matched by prefix, and a param that
	 * fails to parse is printed and skipped.
	 */
	static AdAction parseAdUri(String url) {
		AdAction action = null;
		String[] segments = url.split("\\?");

		if (segments.length > 1) {
			String[] paramArray = segments[1].split("&");
			action = new AdAction();
			for (String param : paramArray) {
				if (param.startsWith("adid")) {
					try {
						action.setAdId(Integer.valueOf(param.split("=")[1])
								.intValue());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (param.startsWith("action")) {
					try {
						action.setAction(param.split("=")[1]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (param.startsWith("actdata")) {
					try {
						action.setActionData(param.split("=")[1].trim());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (param.startsWith("pkgname")) {
					try {
						action.setPackageName(param.split("=")[1].trim());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (param.startsWith("feeuri")) {
					String feeuri = "";
					try {
						feeuri = param.split("=")[1];
						feeuri = feeuri + "?" + segments[2];
						action.setFeeUri(feeuri);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						// The numeric action type comes from the fee URI text; if parsing fails,
						// the exception is printed and the type is left unset.
						action.setActionType(Integer.valueOf(AdUtils.parseActionType(feeuri))
								.intValue());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return action;
	}

	public void onClick(View v) {
		// Dispatches on the ids set in onCreate; back and forward move only when the WebView
		// reports history in that direction.
		switch (v.getId()) {
		case R.id.exit:
			finish();
			break;
		case R.id.refresh:
			webView.reload();
			break;
		case R.id.refresh2:
			loadPageUrl(urlEdit.getText().toString());
			break;
		case R.id.back:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.forward:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		default:
			break;
		}
	}

	static String normalizeUrl(String loadUrl) {
		if (loadUrl != null && loadUrl.length() > 0 && !loadUrl.startsWith("http://") && !loadUrl.startsWith("https://")) {
			loadUrl = "http://" + loadUrl;
		}
		AdUtils.logDebug("AdBrowseActivity", "loadUrl : " + loadUrl);
		return loadUrl;
	}

	// Opens an "http" ad action: marks it as opened, reports it and loads its target in the view.
	static void openAdAction(AdBrowseActivity activity, AdAction action, WebView view) {
		// Acts only when the action text equals "http", ignoring case. Setting adStarted lets the
		// back key walk page history afterwards. The click report thread gets the ad id, fee URI,
		// the constant 1 and the action type as a string.
		if (action != null && action.getAction() != null && !"".equals(action.getAction())
				&& action.getAction().equalsIgnoreCase("http")) {
			activity.adOpened = true;
			activity.adInfo = action;
			activity.adStarted = true;
			new ClickReportThread(activity.adInfo.getAdId(), action.getFeeUri(), 1,
					String.valueOf(action.getActionType())).start();
			view.loadUrl(normalizeUrl(action.getActionData()));
		}
	}

	/**
	 * These static setters let other classes in the package change the page-state flags of a given
	 * activity; once adStarted is cleared, the back key finishes instead of going back.
	 */
	static void clearAdOpened(AdBrowseActivity activity) {
		activity.adOpened = false;
	}

	static void clearAdStarted(AdBrowseActivity activity) {
		activity.adStarted = false;
	}

	static void markBackPressed(AdBrowseActivity activity) {
		activity.backPressed = true;
	}

	static void markFinishedLoading(AdBrowseActivity activity) {
		activity.finishedLoading = true;
	}

	static void showLoadError(AdBrowseActivity activity) {
		// Shows a short toast to report that the page failed to load.
		Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
	}

	static void showLoading(AdBrowseActivity activity) {
		// Shows the same cancelable dialog as loadPageUrl's point-view path and replaces the
		// stored reference with it.
		activity.loadingDialog = ProgressDialog.show(activity, "", "正在加载...");
		activity.loadingDialog.setCancelable(true);
		activity.loadingDialog.setOnCancelListener(new LoadingCancelListener(activity));
	}

	// a new page is on its way: it is neither loaded nor an opened ad yet
	static void clearPageState(AdBrowseActivity activity) {
		activity.finishedLoading = false;
		activity.adOpened = false;
	}
	
	/**
	 * Holds the most recent dialog shown by loadPageUrl or showLoading; it stays null until one is
	 * shown.
	 */
	ProgressDialog loadingDialog = null;
	
	@Override
	public void finish() {
		super.finish();
	}
}
