/*
 * Shows a non-cancelable password-reset dialog keyed by an email address. ShowView builds the
 * dialog on the main thread after Instance has supplied the context, then initChangePasswordView
 * wires the form into it. Asking for a code validates the email, calls RequestAPI.sendVerify and
 * starts a 60-second lockout on the code button. Submitting validates email, password and code in
 * order and then calls RequestAPI.changePassword, reporting the result by toast. Context and
 * inflater are static, so the most recent Instance call decides where every dialog and toast
 * appears.
 */
package com.syverel.manysdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syverel.manysdk.R;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.request.RequestAPI;
import com.syverel.manysdk.utils.ContextUtils;
import com.syverel.manysdk.utils.LogUtils;
import com.syverel.manysdk.utils.ResUtils;
import com.syverel.manysdk.utils.Utils;

import java.util.Map;

public class ChangeViewEn {
	/**
	 * Overwritten on each Instance call; handlers cast it to Activity, so the caller must pass an
	 * Activity.
	 */
	private static Context mContext;
	private static LayoutInflater inflater;
	private static ChangeViewEn changeView = null;
	public Dialog mDialog;
	private LinearLayout all_Layout;
	private EditText _userNameTextView;
	private EditText _passWordTextView;
	private EditText _verifCodeTextView;
	private Button _verifButton;
	/**
	 * Rebuilt with the form on each ShowView; verifEmail starts it.
	 */
	private CountDownTimer _countDownTimer;
	private int _lastActivityType = 0;

	/**
	 * Returns one shared instance, created lazily; context and inflater are reassigned on every
	 * call, not only the first.
	 */
	public static ChangeViewEn Instance(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		if (changeView == null) {
			changeView = new ChangeViewEn();
		}
		return changeView;
	}

	/**
	 * Runs on the main looper so callers on any thread can open the dialog.
	 */
	public void ShowView() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				mDialog = new Dialog(mContext, R.style.edit_AlertDialog_style) {
					@Override
					protected void onCreate(Bundle savedInstanceState) {
						// Must run before content is set, since features cannot be requested
						// afterwards.
						super.requestWindowFeature(Window.FEATURE_NO_TITLE);
						getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
						super.onCreate(savedInstanceState);
						View view = inflater.inflate(ResUtils.getLayout(mContext, "showdialog"), null);
						all_Layout = (LinearLayout) view.findViewById(R.id.alllayout);
						setContentView(view);
						// Applied after setContentView so the window shrinks to the form's size.
						getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
								WindowManager.LayoutParams.WRAP_CONTENT);
					}
				};
				// Outside touches and default back handling cannot close it; the key listener
				// supplies back-key dismissal.
				mDialog.setCancelable(false);
				mDialog.show();

				// all_Layout is only assigned inside onCreate, which show() triggers, so this call
				// depends on following show().
				initChangePasswordView(all_Layout);

				mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Dismisses on the release of the back key; returning false does not
						// consume the event.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							mDialog.dismiss();
						}

						return false;
					}

				});
			}
		});
	}

	private void initChangePasswordView(LinearLayout linearLayout) {

		// Inflated with no parent; it is attached to the container only after every listener is
		// set.
		View viewDialog = inflater.inflate(ResUtils.getLayout(mContext, "k_activity_login_resetpwd_e"), null);

		_userNameTextView = (EditText) viewDialog.findViewById(ResUtils.getId(mContext, "edt_reset_phone"));
		_passWordTextView = (EditText) viewDialog.findViewById(ResUtils.getId(mContext, "edt_reset_password"));
		_verifCodeTextView = (EditText) viewDialog.findViewById(ResUtils.getId(mContext, "edt_reset_verification"));
		_verifButton = (Button) viewDialog.findViewById(ResUtils.getId(mContext, "btn_reset_validationnum"));
		_verifButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm;
				// If no view has focus, the keyboard is left as is.
				View view = ((Activity) mContext).getCurrentFocus();
				if (view != null) {
					imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

				String email = _userNameTextView.getText().toString();
				// The email address is what gets sent for verification.
				if (!Utils.isEmailAddress(email)) {
					ContextUtils.showToast(mContext,
							mContext.getString(ResUtils.getString(mContext, "email_format_wrong_tips")));
				} else {
					verifEmail(email);
				}
			}
		});

		viewDialog.findViewById(ResUtils.getId(mContext, "btn_reset_backbtn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		// 60000 ms total, ticking every 1000 ms; with 12800 ms left the label shows 12 followed by
		// the string, the button stays disabled until onFinish restores it.
		_countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (null != _verifButton) {
					_verifButton.setText(millisUntilFinished / 1000 + mContext.getString(ResUtils.getString(mContext, "get_validation")));
					_verifButton.setEnabled(false);
				}
			}

			@Override
			public void onFinish() {
				if (null != _verifButton) {
					_verifButton.setText(mContext.getString(ResUtils.getString(mContext, "get_verification")));
					_verifButton.setEnabled(true);
				}
			}
		};

		((CheckBox) viewDialog.findViewById(ResUtils.getId(mContext, "cb_accord_pwd"))).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggles between plain and masked display of the password.
				if (isChecked) {
					_passWordTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					_passWordTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

			}
		});
		viewDialog.findViewById(ResUtils.getId(mContext, "btn_reset_password")).setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {
				InputMethodManager imm;
				View view = ((Activity) mContext).getCurrentFocus();
				if (view != null) {
					imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

				// Values are passed raw; changePassword does all validation.
				String email = _userNameTextView.getText().toString();
				String pwd = _passWordTextView.getText().toString();
				String code = _verifCodeTextView.getText().toString();
				changePassword(email, pwd, code);
			}
		});

		// Removes any earlier content so only this form shows.
		linearLayout.removeAllViews();
		linearLayout.addView(viewDialog);

	}

	/**
	 * Progress dialog, request and countdown all start together; the timer runs whether the send
	 * succeeds or fails, and only failure shows a toast.
	 */
	private void verifEmail(String email) {

		ContextUtils.showProgressDialog(mContext, mContext.getString(ResUtils.getString(mContext, "sending_verifcode_tips")));
		RequestAPI.getInstance().sendVerify(email, new RequestListener() {

			@Override
			public void onSuccess(Map<String, Object> mapResult) {
				ContextUtils.cancelProgressDialog(mContext);

			}

			@Override
			public void onFailure(ErrorInfo errorInfo) {
				ContextUtils.cancelProgressDialog(mContext);
				ContextUtils.showToast(mContext, errorInfo.getMessage());
			}
		});
		_countDownTimer.start();
	}

	/**
	 * Validation stops at the first bad field, email, then password, then code, with a matching
	 * toast; only if all pass is the request sent, and failures are both toasted and logged.
	 */
	private void changePassword(String email, String pwd, String code) {
		if (!Utils.isEmailAddress(email)) {
			ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "email_format_wrong_tips")));
		} else if (!Utils.isPassword(pwd)) {
			ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "password_format_wrong_tips")));
		} else if (!Utils.isVerificationCode(code)) {
			ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "verifcode_format_wrong_tips")));
		} else {
			RequestAPI.getInstance().changePassword(email, pwd, code, new RequestListener() {
				@Override
				public void onSuccess(Map<String, Object> result) {
					ContextUtils.cancelProgressDialog(mContext);
					ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "change_password_success_tips")));
				}

				@Override
				public void onFailure(ErrorInfo errorInfo) {
					ContextUtils.cancelProgressDialog(mContext);
					ContextUtils.showToast(mContext, errorInfo.getMessage());
					LogUtils.e(errorInfo.getMessage());
				}
			});
		}
	}

}
