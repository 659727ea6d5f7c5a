/*
 * Shows a full-screen, non-cancelable dialog holding a WebView that loads the agreement page,
 * whose address comes from a string resource. Instance keeps one shared object but replaces the
 * static context and inflater on every call, so each dialog uses the most recent context. ShowView
 * posts to the main thread and builds and shows the dialog, whose onCreate inflates the outer
 * layout and captures its container. init then fills that container with the browser layout and
 * wires the back, forward, refresh, share and close buttons. Back and forward stay dimmed and
 * unclickable until the first link navigation inside the page.
 */
package com.syverel.manysdk.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syverel.manysdk.R;
import com.syverel.manysdk.utils.ResUtils;

public class AgreementView {

	/**
	 * Created lazily on the first Instance call and reused by every later call.
	 */
	private static AgreementView agreementView = null;
	
	/**
	 * Static, so each Instance call replaces it for the shared object; the inflater below is
	 * always derived from this same context.
	 */
	private static Context mContext;
	
	private static LayoutInflater inflater;
	
	/**
	 * A new dialog is built on each ShowView run, and the progress and close handlers act on
	 * whichever dialog is current.
	 */
	public Dialog mDialog;
	
	/**
	 * Container inside the outer dialog layout, assigned in the dialog's onCreate and then filled
	 * by init.
	 */
	private LinearLayout all_Layout;
	
    private WebView _webView;
    
    private Button _agreementBack;
    private Button _agreementGo;
    private Button _agreementRefresh;
    private Button _agreementShare;
    private Button _agreementClose;
    
	private int _lastActivityType = 0;
	
	/**
	 * Returns the shared object, but first overwrites the context and inflater even when the
	 * object already exists, so pass the context the next dialog should use.
	 */
	public static AgreementView Instance(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		
		if (agreementView == null) {
			agreementView = new AgreementView();
		}
		
		return agreementView;
	}
	
	public void ShowView() {

		// Dialog and view work must run on the main thread; posting lets ShowView be called from
		// any thread, and the dialog appears only after this method has returned.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				mDialog = new Dialog(mContext, R.style.edit_AlertDialog_style) {
					@Override
					protected void onCreate(Bundle savedInstanceState) {
						// Must precede setContentView, which runs further down in this onCreate.
						requestWindowFeature(Window.FEATURE_NO_TITLE);
						
						getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
						super.onCreate(savedInstanceState);

						View contentview = inflater.inflate(ResUtils.getLayout(mContext, "show_agreementdialog"), null);
						
						all_Layout = (LinearLayout) contentview.findViewById(R.id.alllayout);
						
						setContentView(contentview);

						// Applied after setContentView so the window fills the screen rather than
						// wrapping its content.
						getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					}
				};
				
				// The back key and outside touches do not close the dialog; the close button is
				// the way out.
				mDialog.setCancelable(false);
				// The first show runs onCreate, so all_Layout is assigned before the next line
				// reads it; calling init before show would pass null.
				mDialog.show();

				init(all_Layout);
			}
		});
	}
	
	/**
	 * Builds the browser view and puts it into the container; the parameter shadows the field of
	 * the same name.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void init(LinearLayout all_Layout) {

		View view = inflater.inflate(ResUtils.getLayout(mContext, "k_activity_agreement"), null);

		_webView = (WebView) view.findViewById(ResUtils.getId(mContext, "web_agreement"));
		_agreementBack = (Button)view.findViewById(ResUtils.getId(mContext, "btn_agreement_back"));
		_agreementGo = (Button)view.findViewById(ResUtils.getId(mContext, "btn_agreement_go"));
		_agreementRefresh = (Button)view.findViewById(ResUtils.getId(mContext, "btn_agreement_refresh"));
		_agreementShare = (Button)view.findViewById(ResUtils.getId(mContext, "btn_agreement_share"));
		_agreementClose = (Button)view.findViewById(ResUtils.getId(mContext, "btn_agreement_close"));
		
		WebSettings webSettings = _webView.getSettings();
		// Wide viewport together with overview mode lays the page out at its own width and scales
		// it down to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		// The address is the string resource named agreement_url, found by name through ResUtils.
		String url = mContext.getString(ResUtils.getString(mContext, "agreement_url"));

		_webView.loadUrl(url);
		_webView.requestFocus();
		_webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100; the title says loading until exactly 100, then says
				// loading is complete.
				if (newProgress == 100) {
					mDialog.setTitle("加载完成");
				} else {
					mDialog.setTitle("加载中.......");
				}
			}
		});

		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				// The first in-page navigation enables back and forward, and nothing disables them
				// again, even when one direction has no history.
				setButtonclick(_agreementGo, _agreementBack);
				return true;
			}
		});

		_agreementBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every button plays the same animation and acts when it starts, so the action is
				// not delayed by the animation's length.
				Animation animation01 = AnimationUtils.loadAnimation(mContext, ResUtils.getAnim(mContext, "k_btn_webview"));
				v.startAnimation(animation01);
				animation01.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						// goBack does nothing when there is no earlier page.
						_webView.goBack();
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
					}
				});
			}
		});
		
		_agreementGo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Animation animation02 = AnimationUtils.loadAnimation(mContext, ResUtils.getAnim(mContext, "k_btn_webview"));
				v.startAnimation(animation02);
				animation02.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						_webView.goForward();
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
					}
				});
			}
		});
		
		_agreementRefresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Animation animation03 = AnimationUtils.loadAnimation(mContext, ResUtils.getAnim(mContext, "k_btn_webview"));
				v.startAnimation(animation03);
				animation03.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						_webView.reload();
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
					}
				});
				
			}
		});
		
		_agreementShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Share only plays the animation; it has no action and starts unclickable.
				Animation animation04 = AnimationUtils.loadAnimation(mContext, ResUtils.getAnim(mContext, "k_btn_webview"));
				v.startAnimation(animation04);
				animation04.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
					}
				});
				
			}
		});
		
		_agreementClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Animation animation05 = AnimationUtils.loadAnimation(mContext, ResUtils.getAnim(mContext, "k_btn_webview"));
				v.startAnimation(animation05);
				animation05.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						// Dismissing keeps the shared object and its fields; the next ShowView
						// builds a fresh dialog and view tree.
						mDialog.dismiss();
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
					}
				});
				
			}
		});
		
		// Clears whatever the outer layout put in the container so only the browser view remains.
		all_Layout.removeAllViews();
		all_Layout.addView(view);
		// setOnClickListener makes a view clickable, so disabling has to come after the listeners
		// are attached or it would be undone.
		setButtonNOclick(_agreementGo, _agreementBack);
		setButtonNOclickShare(_agreementShare);

		
	}

	/**
	 * 设置该按钮不可用
	 */
	void setButtonNOclick(Button goButton, Button backButton) {
		// Alpha 100 out of 255 shows the background at about 39 percent opacity; setButtonclick
		// restores 255.
		goButton.getBackground().setAlpha(100);
		backButton.getBackground().setAlpha(100);
		goButton.setClickable(false);
		backButton.setClickable(false);
	}

	/**
	 * 设置该按钮可点击
	 */
	void setButtonclick(Button goButton, Button backButton) {
		goButton.getBackground().setAlpha(255);
		backButton.getBackground().setAlpha(255);
		goButton.setClickable(true);
		backButton.setClickable(true);
	}
	
	/**
	 * Same dimming and disabling as setButtonNOclick, for the single share button.
	 */
	void setButtonNOclickShare(Button buttonShare) {
		buttonShare.getBackground().setAlpha(100);
		buttonShare.setClickable(false);
	}

}
