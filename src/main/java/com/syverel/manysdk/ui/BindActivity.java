/*
 * Lets a signed-in user bind their account to a third-party platform, or to a phone number or
 * email with a password. All three screens live in one activity, and each screen is shown by
 * calling setContentView again. The main screen picks which platform buttons to show from the
 * device locale and the installed clients, and hands clicks to ThirdAPI. The phone screen requests
 * a verification code and starts a 60-second countdown; the email screen needs no code. Both form
 * paths validate input, call RequestAPI.bind, store the returned UserInfo in DataManager and close
 * the activity, while results also reach _bindListener.
 */
package com.syverel.manysdk.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.listener.BindListener;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.request.RequestAPI;
import com.syverel.manysdk.third.ThirdAPI;
import com.syverel.manysdk.utils.ContextUtils;
import com.syverel.manysdk.utils.ResUtils;
import com.syverel.manysdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BindActivity extends BaseActivity {
	/**
	 * Agreement checkbox of the phone screen; the email screen uses agreementEmailCheckbox
	 * instead, so each submit handler checks its own box.
	 */
	private CheckBox _agreementCheckbox;
	/**
	 * Created in initPhoneView, so verif must not run before the phone screen is built; verif
	 * starts it without waiting for the code request to finish.
	 */
	private CountDownTimer _countDownTimer;
	/**
	 * Bound only on the phone screen, since the email layout has no code field.
	 */
	private TextView _verifCodeTextView;
	/**
	 * Rebound by both initPhoneView and initEmailView, as is _passWordTextView, because each
	 * setContentView replaces the views; handlers always read whichever screen was built last.
	 */
	private TextView _userNameTextView;
	private TextView _passWordTextView;
	private TextView _agreementText;
	private Button _verifButton;
	private CheckBox agreementEmailCheckbox;
	
	/**
	 * Shared sink for bind results from ThirdAPI and from bind(); when UIManager holds no bind
	 * listener it does nothing at all, not even a toast.
	 */
	private BindListener _bindListener = new BindListener(){
		@Override
		public void onBindFailure(ErrorInfo errorInfo) {
			if(UIManager.getInstance().getBindListener() != null){
				UIManager.getInstance().getBindListener().onBindFailure(errorInfo);
				// Error code "1050" gets the long bind_error_tips toast; any other error shows the
				// server's message as a short toast.
				if ("1050".equals(errorInfo.getError())) {
					ContextUtils.showLongToast(BindActivity.this, BindActivity.this.getString(ResUtils.getString(BindActivity.this, "bind_error_tips")));
				} else {
					ContextUtils.showToast(BindActivity.this, errorInfo.getMessage());
				}
			}
		}

		@Override
		public void onBindSuccess(UserInfo userInfo) {
			if(UIManager.getInstance().getBindListener() != null){
				UIManager.getInstance().getBindListener().onBindSuccess(userInfo);
				ContextUtils.showToast(BindActivity.this, BindActivity.this.getString(ResUtils.getString(BindActivity.this, "bind_success_tips")));
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMainView();
	}
	
	/**
	 * Builds the first screen: hooks the close button, shows the Chinese or English button row by
	 * locale, and wires each platform button to its ThirdAPI bind call. It only ever sets buttons
	 * VISIBLE, so any button not made visible here keeps the visibility its layout gives it.
	 */
	private void initMainView() {
		setContentView(ResUtils.getLayout(this, "k_activity_binding_main"));
		final FrameLayout _fl_weibo = (FrameLayout) findViewById(ResUtils.getId(this, "fl_bind_weibo"));
		final FrameLayout _fl_weixin = (FrameLayout) findViewById(ResUtils.getId(this, "fl_bind_weixin"));
		final FrameLayout _fl_qq = (FrameLayout) findViewById(ResUtils.getId(this, "fl_bind_qq"));
		Button _btn_close = (Button)findViewById(ResUtils.getId(this, "btn_close"));
		Button _qqLoginbtn =(Button) findViewById(ResUtils.getId(this, "btn_bind_qq"));
		Button _weiboLoginbtn =(Button) findViewById(ResUtils.getId(this, "btn_bind_weibo"));
		Button _wechatLoginbtn =(Button) findViewById(ResUtils.getId(this, "btn_bind_weixin"));
		
		//chinese
		LinearLayout _llch = (LinearLayout) findViewById(ResUtils.getId(this, "ll_ch"));
		//english
		LinearLayout _llen = (LinearLayout) findViewById(ResUtils.getId(this, "ll_en"));
		
		FrameLayout	_fl_face = (FrameLayout) findViewById(ResUtils.getId(this, "fl_bind_face"));
		FrameLayout	_fl_twitter = (FrameLayout) findViewById(ResUtils.getId(this, "fl_bind_twitter"));
		FrameLayout	_fl_weichat = (FrameLayout) findViewById(ResUtils.getId(this, "fl_bind_WeChat"));
		
		Button _faceLoginbtn =(Button) findViewById(ResUtils.getId(this, "btn_bind_face"));
		Button _WeChatLoginbtn =(Button) findViewById(ResUtils.getId(this, "btn_bind_WeChat"));
		Button _twitterLoginbtn =(Button) findViewById(ResUtils.getId(this, "btn_bind_twitter"));
		
		_btn_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BindActivity.this.finish();
			}
		});
		//判断语言
		if(Utils.getCurrentLocal() == 1){
			//Chinese
			_llch.setVisibility(View.VISIBLE);
			_llen.setVisibility(View.GONE);
			
		}else{
			//english
			_llch.setVisibility(View.GONE);
			// Any locale value other than 1 lands here, not only 2, so every non-Chinese locale
			// gets the ll_en row.
			_llen.setVisibility(View.VISIBLE);
			
		}
		//微信
				_wechatLoginbtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// This Chinese-row WeChat button and the English-row one further down both
						// call bindWX with the same listener.
						ThirdAPI.getInstance().bindWX(_bindListener);
					}
				});
				
				_qqLoginbtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ThirdAPI.getInstance().bindQQ(_bindListener);
					}
				});
				
				_faceLoginbtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ThirdAPI.getInstance().bindFB(_bindListener);
					}
				});
				_twitterLoginbtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ThirdAPI.getInstance().bindTW(_bindListener);
					}
				});
				_WeChatLoginbtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ThirdAPI.getInstance().bindWX(_bindListener);
					}
				});
				
				// ps collects the Chinese-row platforms whose client apps are installed; the tags
				// "QQ" and "Wechat" must match the equals checks below exactly.
				List<String> ps = new ArrayList<String>();
				if (Utils.isQQClientAvailable(this)) {
					ps.add("QQ");
				}
				if (Utils.isWeixinAvilible(this)) {
					ps.add("Wechat");
				}
				// fl_bind_huo shows when at least one of QQ or WeChat is installed; for example,
				// with only WeChat installed ps is ["Wechat"], size 1, so it becomes VISIBLE.
				if(ps.size()>0){
					findViewById(ResUtils.getId(this, "fl_bind_huo")).setVisibility(View.VISIBLE);
				}else{
					findViewById(ResUtils.getId(this, "fl_bind_huo")).setVisibility(View.GONE);
				}
				
				if(ps!=null && ps.size()>0){
					for(String p : ps){
					if(p.equals("SinaWeibo"))
					{
						
					}
					if(p.equals("Wechat"))
					{
						_wechatLoginbtn.setVisibility(View.VISIBLE);
						// Weight 1 with zero margins lets each shown platform frame take an equal
						// share of the row's leftover width.
						LinearLayout.LayoutParams paramweixin = (LinearLayout.LayoutParams) _fl_weixin.getLayoutParams();
									paramweixin.weight = 1.0f;
									paramweixin.setMargins(0, 0, 0, 0);
									// The next call replaces these params with
									// the modified originals, so the frame ends up with weight 1
									// and zero margins.
									_fl_weixin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
									_fl_weixin.setLayoutParams(paramweixin);
					}
					if(p.equals("QQ"))
					{
						_qqLoginbtn.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams paramqq = (LinearLayout.LayoutParams) _fl_qq.getLayoutParams();
									paramqq.weight = 1.0f;
									paramqq.setMargins(0, 0, 0, 0);
									_fl_qq.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
									_fl_qq.setLayoutParams(paramqq);
					}
				}
				}
				// ps1 always holds FaceBook and Twitter, plus WeChat when its client is installed,
				// so it never has fewer than two entries.
				List<String> ps1 = new ArrayList<String>();
				if (Utils.isWeixinAvilible(this)) {
					ps1.add("WeChat");
				}
				ps1.add("FaceBook");
				ps1.add("Twitter");
				// Under locale value 2 the size check below always passes, so fl_bind_huo is made
				// VISIBLE even with no client installed, overriding the choice made from ps; other
				// locales keep that earlier choice.
				if(Utils.getCurrentLocal() == 2){
				if(ps1.size()>0){
					findViewById(ResUtils.getId(this, "fl_bind_huo")).setVisibility(View.VISIBLE);
				}else{
					findViewById(ResUtils.getId(this, "fl_bind_huo")).setVisibility(View.GONE);
				}
				}
				
				if(ps1!=null && ps1.size()>0){
					for(String p : ps1){
					if(p.equals("SinaWeibo"))
					{
						
					}
					// Matches "WeChat" with a capital C, the tag ps1 uses, unlike "Wechat" in the
					// first loop.
					if(p.equals("WeChat"))
					{
						_WeChatLoginbtn.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams paramwechat = (LinearLayout.LayoutParams) _fl_weichat.getLayoutParams();
						paramwechat.weight = 1.0f;
						paramwechat.setMargins(0, 0, 0, 0);
						_fl_weichat.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
						_fl_weichat.setLayoutParams(paramwechat);
					}
					if(p.equals("FaceBook"))
					{
						_faceLoginbtn.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams paramface = (LinearLayout.LayoutParams) _fl_face.getLayoutParams();
						paramface.weight = 1.0f;
						paramface.setMargins(0, 0, 0, 0);
						_fl_face.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
						_fl_face.setLayoutParams(paramface);
					}
					if(p.equals("Twitter"))
					{
						_twitterLoginbtn.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams paramtwitter = (LinearLayout.LayoutParams) _fl_twitter.getLayoutParams();
						paramtwitter.weight = 1.0f;
						paramtwitter.setMargins(0, 0, 0, 0);
						_fl_twitter.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
						_fl_twitter.setLayoutParams(paramtwitter);
					}
				}
				}
				// Swaps this activity's content to the phone screen and discards the main screen's
				// views; nothing here rebuilds the main screen afterwards.
				findViewById(ResUtils.getId(this, "btn_bind_main_reg_bind")).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initPhoneView();
					}
				});
	}
	
	/**
	 * Builds the phone screen and wires its handlers; it recreates _countDownTimer on each call,
	 * and it must run before verif because verif starts that timer.
	 */
	private void initPhoneView() {
		setContentView(ResUtils.getLayout(this, "k_activity_binding_phone"));
		
		_userNameTextView = (TextView) findViewById(ResUtils.getId(this, "edt_bind_phone_username"));
		_passWordTextView = (TextView) findViewById(ResUtils.getId(this, "edt_bind_phone_password"));
		_verifCodeTextView = (TextView) findViewById(ResUtils.getId(this, "edt_bind_phone_verifcode"));
		_verifButton = (Button) findViewById(ResUtils.getId(this, "btn_bind_phone_verification"));
		_agreementCheckbox = (CheckBox) findViewById(ResUtils.getId(this, "cb_bind_phone_agreement"));
		_agreementText = (TextView) findViewById(ResUtils.getId(this, "tv_bind_phone_useragreement"));
		
		_agreementText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AgreementView agreementView = AgreementView.Instance(BindActivity.this);
				agreementView.ShowView();
			}
		});
		
		findViewById(ResUtils.getId(this, "btn_bind_phone_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the whole activity rather than returning to the main screen, because
				// the screens are content swaps, not separate activities.
				finish();
			}
		});
		
		// Switching to email rebinds the shared text-view fields to the email layout.
		findViewById(ResUtils.getId(this, "tv_bind_email")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				initEmailView();
			}
		});
		
		// Counts down 60 seconds in 1-second ticks; at 42,300 ms left the button reads 42 followed
		// by the get_validation text, since integer division drops the remainder.
		_countDownTimer = new CountDownTimer(60*1000, 1000) {
			public void onTick(long millisUntilFinished) {
				if(_verifButton != null){
					// Disabling on every tick keeps the button unusable for the whole countdown.
					_verifButton.setText(millisUntilFinished/1000+ BindActivity.this.getString(ResUtils.getString(BindActivity.this, "get_validation")));
					_verifButton.setEnabled(false);
				}
			}
			public void onFinish() {
				// Restores the get_verification label and re-enables the button so a new code can
				// be requested.
				if(_verifButton != null){
					_verifButton.setText(BindActivity.this.getString(ResUtils.getString(BindActivity.this, "get_verification")));
					_verifButton.setEnabled(true);
				}
			}
		};

		CheckBox cb_phone_pwd = (CheckBox) findViewById(ResUtils.getId(this, "cb_phone_pwd"));
		cb_phone_pwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				if(isChecked){
					_passWordTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  
				}else{
					_passWordTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());  
				}
			}
		});
		
		_verifButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden only when some view holds focus, since the window token
				// comes from that view.
				View focusView = getCurrentFocus();
                if (focusView != null) {
                	InputMethodManager inputMethodManager =
                		(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                	inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                
				String username = _userNameTextView.getText().toString();
				// A code is requested only for input that Utils.isPhoneNumber accepts; otherwise
				// just a toast appears and the countdown does not start.
				if(Utils.isPhoneNumber(username)){
					verif(username);
				}else{
					ContextUtils.showToast(BindActivity.this, BindActivity.this.getString(ResUtils.getString(BindActivity.this, "phone_format_wrong_tips")));
				}
			}
		});
		
		findViewById(ResUtils.getId(this, "btn_bind_phone_bindister")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View focusView = getCurrentFocus();
                if (focusView != null) {
                	InputMethodManager inputMethodManager =
                		(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                	inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                
				String username = _userNameTextView.getText().toString();
				String password = _passWordTextView.getText().toString();
				String verifcode = _verifCodeTextView.getText().toString();
				
				// Checks run in the order phone, password, code, agreement, and only the first
				// failure's toast shows; bind runs only when all of them pass.
				if(!Utils.isPhoneNumber(username)){
					ContextUtils.showToast(BindActivity.this, BindActivity.this.getString(ResUtils.getString(BindActivity.this, "phone_format_wrong_tips")));
				}else if(!Utils.isPassword(password)){
					ContextUtils.showToast(BindActivity.this, BindActivity.this.getString(ResUtils.getString(BindActivity.this, "password_format_wrong_tips")));
				}else if(!Utils.isVerificationCode(verifcode)){
					ContextUtils.showToast(BindActivity.this, BindActivity.this.getString(ResUtils.getString(BindActivity.this, "verifcode_format_wrong_tips")));
				}else if(!_agreementCheckbox.isChecked()){
					ContextUtils.showToast(BindActivity.this, BindActivity.this.getString(ResUtils.getString(BindActivity.this, "agreement_check_tips")));
				}else{
					bind(username, password, verifcode);
				}
			}
		});
	}
	
	/**
	 * Builds the email screen, which has no verification code field, so its submit passes null as
	 * the code to bind.
	 */
	private void initEmailView() {
		setContentView(ResUtils.getLayout(this, "k_activity_binding_email"));
		
		_userNameTextView = (TextView) findViewById(ResUtils.getId(this, "edt_bind_email_username"));
		_passWordTextView = (TextView) findViewById(ResUtils.getId(this, "edt_bind_email_password"));
		_agreementText = (TextView) findViewById(ResUtils.getId(this, "tv_bind_email_useragreement"));
		agreementEmailCheckbox = (CheckBox) findViewById(ResUtils.getId(this, "cb_bind_email_agreement"));
		// Draws the agreement text underlined.
		_agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		_agreementText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AgreementView agreementView = AgreementView.Instance(BindActivity.this);
				agreementView.ShowView();
			}
		});
		
		findViewById(ResUtils.getId(this, "btn_bind_email_back")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the phone screen's back button, this closes the activity instead of
				// returning to an earlier screen.
				BindActivity.this.finish();
			}
		});
		
		CheckBox cb_email_pwd = (CheckBox) findViewById(ResUtils.getId(this, "cb_bind_email_pwd"));
		cb_email_pwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					_passWordTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  
				}else{
					_passWordTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());  
				}
			}
		});
		
		findViewById(ResUtils.getId(this, "btn_bind_email_register")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View focusView = getCurrentFocus();
                if (focusView != null) {
                	InputMethodManager inputMethodManager =
                		(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                	inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                
				String username = _userNameTextView.getText().toString();
				String password = _passWordTextView.getText().toString();
				
				// Checks run in the order email, password, agreement; the agreement is read from
				// agreementEmailCheckbox, the email layout's own box.
				if(!Utils.isEmailAddress(username)){
					ContextUtils.showToast(BindActivity.this, BindActivity.this.getString(ResUtils.getString(BindActivity.this, "email_format_wrong_tips")));
				}else if(!Utils.isPassword(password)){
					ContextUtils.showToast(BindActivity.this, BindActivity.this.getString(ResUtils.getString(BindActivity.this, "password_format_wrong_tips")));
				}else if(!agreementEmailCheckbox.isChecked()){
					ContextUtils.showToast(BindActivity.this, BindActivity.this.getString(ResUtils.getString(BindActivity.this, "agreement_check_tips")));
				}else{
					bind(username, password, null);
				}
			}
		});
	}
	
	/**
	 * Shows a progress dialog, asks RequestAPI to send a code to the number, and starts the
	 * countdown at once; the dialog closes on either reply, and only a failure shows a message.
	 */
	private void verif(String username) {
		ContextUtils.showProgressDialog(this, getString(ResUtils.getString(this, "sending_verifcode_tips")));
		
		RequestAPI.getInstance().sendVerify(username, new RequestListener() {
			@Override
			public void onFailure(ErrorInfo errorInfo) {
				ContextUtils.cancelProgressDialog(BindActivity.this);
				ContextUtils.showToast(BindActivity.this, errorInfo.getMessage());
			}
			
			@Override
			public void onSuccess(Map<String, Object> mapResult) {
				ContextUtils.cancelProgressDialog(BindActivity.this);
			}
		});
		
		// The timer starts when the request is sent, not on success, so the button stays disabled
		// for 60 seconds even if sending fails.
		_countDownTimer.start();
	}
	
	/**
	 * Sends the bind request while the progress dialog is up; verifcode is null when binding by
	 * email.
	 */
	private void bind(String username, String password, String verifcode) {
		ContextUtils.showProgressDialog(this, getString(ResUtils.getString(this, "binding")));
		
		RequestAPI.getInstance().bind(username, password, verifcode, new RequestListener() {
			@Override
			public void onFailure(ErrorInfo errorInfo) {
				ContextUtils.cancelProgressDialog(BindActivity.this);
				// Same "1050" handling as in _bindListener; afterwards _bindListener is called
				// too, and it shows its own toast as well when a UIManager listener is set.
				if ("1050".equals(errorInfo.getError())) {
					ContextUtils.showLongToast(BindActivity.this, BindActivity.this.getString(ResUtils.getString(BindActivity.this, "bind_error_tips")));
				} else {
					ContextUtils.showToast(BindActivity.this, errorInfo.getMessage());
				}
				
				if(_bindListener != null){
					_bindListener.onBindFailure(errorInfo);
				}
			}
			
			@Override
			public void onSuccess(Map<String, Object> mapResult) {
				ContextUtils.cancelProgressDialog(BindActivity.this);
				ContextUtils.showToast(BindActivity.this, BindActivity.this.getString(ResUtils.getString(BindActivity.this, "bind_success_tips")));
				// The UserInfo is filled from the response map, then userName is overwritten with
				// the typed phone number or email before it is stored.
				UserInfo userInfo = new UserInfo();
				userInfo.loadMap(mapResult);
				userInfo.userName = username;
				// Sets DataManager's current userInfo and also passes it to update, so both hold
				// the new binding before the listener runs.
				DataManager.getInstance().userInfo = userInfo;
				DataManager.getInstance().update(userInfo);
				if(_bindListener != null){
					_bindListener.onBindSuccess(userInfo);
					System.out.println("bgaowei");
				}
				// finish runs after the listener, so the caller hears of success before the
				// activity closes.
				finish();
			}
		});
	}
}
