/*
 * Registration screen that opens in phone mode and can switch to email mode. Switching replaces
 * the content view and rebinds the shared view fields. In phone mode the verification button
 * checks the number, requests a code and starts a 60-second countdown that locks the button. Each
 * register button validates its inputs in a fixed order before calling register. On success,
 * register reports the new user to UIManager's login listener and finishes the activity; onDestroy
 * cancels the countdown.
 */
package com.syverel.manysdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syverel.manysdk.listener.RegisterListener;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.request.RequestAPI;
import com.syverel.manysdk.utils.ContextUtils;
import com.syverel.manysdk.utils.ResUtils;
import com.syverel.manysdk.utils.Utils;

import java.util.Map;

public class RegisterActivity extends BaseActivity {
	/**
	 * These fields are rebound by whichever init method ran last, so they point at the views of
	 * the mode currently shown.
	 */
	private TextView _userNameTextView;
	private TextView _passWordTextView;
	/**
	 * Only the phone layout binds this field and _verifButton.
	 */
	private TextView _verifCodeTextView;
	private TextView _agreementText;

	private Button _verifButton;

	private CheckBox _agreementCheckbox;

	/**
	 * Created in initPhoneView and cancelled in onDestroy, so no ticks reach the button after the
	 * activity is gone.
	 */
	private CountDownTimer _countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPhoneView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (_countDownTimer != null) {
			_countDownTimer.cancel();
		}
	}

	/**
	 * Replaces the whole content view with the email layout and rebinds the username, password and
	 * agreement fields. No verification code is collected in this mode.
	 */
	private void initEmailView() {
		setContentView(ResUtils.getLayout(this, "k_activity_register_email"));

		_userNameTextView = (TextView) findViewById(ResUtils.getId(this,
				"edt_reg_email_username"));
		_passWordTextView = (TextView) findViewById(ResUtils.getId(this,
				"edt_reg_email_password"));

		_agreementCheckbox = (CheckBox) findViewById(ResUtils.getId(this,
				"cb_reg_email_agreement"));
		_agreementText = (TextView) findViewById(ResUtils.getId(this,
				"tv_reg_email_useragreement"));
		_agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		_agreementText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AgreementView.Instance(RegisterActivity.this).ShowView();

			}
		});

		// Back finishes the activity instead of returning to phone mode.
		findViewById(ResUtils.getId(this, "btn_reg_email_back"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		CheckBox emailPwdCheckBox = (CheckBox) findViewById(ResUtils.getId(this,
				"cb_email_pwd"));
		// Checked shows the password as plain text through HideReturnsTransformationMethod;
		// unchecked masks it again with PasswordTransformationMethod.
		emailPwdCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// 选中，显示密码
							_passWordTextView
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							// 不选中，隐藏密码
							_passWordTextView
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
					}
				});

		findViewById(ResUtils.getId(this, "btn_reg_email_register"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// getCurrentFocus can return null, so the keyboard is hidden only when
						// some view has focus.
						View view = RegisterActivity.this.getCurrentFocus();
						if (view != null) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view.getWindowToken(),
									0);
						}

						String username = _userNameTextView.getText()
								.toString();
						String password = _passWordTextView.getText()
								.toString();

						// Checks run in the order email format, password format, agreement. The
						// first failure shows its toast and returns, so one tap shows at most one
						// message.
						if (!Utils.isEmailAddress(username)) {
							ContextUtils.showToast(
									RegisterActivity.this,
									getString(ResUtils.getString(
											RegisterActivity.this,
											"email_format_wrong_tips")));

							return;
						}

						if (!Utils.isPassword(password)) {

							ContextUtils.showToast(
									RegisterActivity.this,
									getString(ResUtils.getString(
											RegisterActivity.this,
											"password_format_wrong_tips")));

							return;
						}

						if (!_agreementCheckbox.isChecked()) {
							ContextUtils.showToast(
									RegisterActivity.this,
									getString(ResUtils.getString(
											RegisterActivity.this,
											"agreement_check_tips")));
							return;
						}

						// Email registration passes null as the verification code.
						register(username, password, null);
					}
				});
	}

	/**
	 * Used as the initial layout from onCreate. Besides binding the phone fields, it builds the
	 * countdown timer that verif later starts.
	 */
	private void initPhoneView() {

		setContentView(ResUtils.getLayout(this, "k_activity_register_phone"));

		_userNameTextView = (TextView) findViewById(ResUtils.getId(this,
				"edt_reg_phone_username"));
		_passWordTextView = (TextView) findViewById(ResUtils.getId(this,
				"edt_reg_phone_password"));
		_verifCodeTextView = (TextView) findViewById(ResUtils.getId(this,
				"edt_reg_phone_verifcode"));
		_verifButton = (Button) findViewById(ResUtils.getId(this,
				"btn_reg_phone_verification"));
		_agreementCheckbox = (CheckBox) findViewById(ResUtils.getId(this,
				"cb_reg_phone_agreement"));
		_agreementText = (TextView) findViewById(ResUtils.getId(this,
				"tv_reg_phone_useragreement"));
		_agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		_agreementText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AgreementView.Instance(RegisterActivity.this).ShowView();

			}
		});

		findViewById(ResUtils.getId(this, "btn_reg_phone_back"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Switching to email mode swaps the layout inside this same activity rather than opening a
		// new screen.
		findViewById(ResUtils.getId(this, "tv_reg_email"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initEmailView();
					}
				});

		// Runs for 60,000 ms and ticks every 1,000 ms. Each tick shows the whole seconds left, so
		// 42,500 ms remaining shows 42 followed by the get_validation text. The button stays
		// disabled until onFinish restores its label and re-enables it.
		_countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

				if (_verifButton != null) {
					_verifButton.setText(millisUntilFinished
							/ 1000
							+ getString(ResUtils.getString(
									RegisterActivity.this, "get_validation")));
					_verifButton.setEnabled(false);
				}
			}

			@Override
			public void onFinish() {
				if (_verifButton != null) {
					_verifButton.setText(getString(ResUtils.getString(
							RegisterActivity.this, "get_verification")));
					_verifButton.setEnabled(true);
				}
			}
		};

		CheckBox phonePwdCheckBox = (CheckBox) findViewById(ResUtils.getId(this,
				"cb_phone_pwd"));
		phonePwdCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// 选中，显示密码
							_passWordTextView
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							// 不选中，隐藏密码
							_passWordTextView
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
					}
				});

		// Requesting a code checks only the phone format; password, code and agreement are not
		// needed at this step.
		_verifButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				View view = RegisterActivity.this.getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				String username = _userNameTextView.getText().toString();

				if (!Utils.isPhoneNumber(username)) {
					ContextUtils.showToast(
							RegisterActivity.this,
							getString(ResUtils.getString(
									RegisterActivity.this,
									"phone_format_wrong_tips")));
					return;
				}

				verif(username);
			}
		});

		findViewById(ResUtils.getId(this, "btn_reg_phone_register"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						View view = RegisterActivity.this.getCurrentFocus();
						if (view != null) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view.getWindowToken(),
									0);
						}

						String username = _userNameTextView.getText()
								.toString();
						String password = _passWordTextView.getText()
								.toString();
						String verifCode = _verifCodeTextView.getText()
								.toString();

						// Checks run in the order phone, password, code format, agreement. Each
						// failure shows its own toast and stops, so register is reached only when
						// all four pass.
						if (!Utils.isPhoneNumber(username)) {
							ContextUtils.showToast(
									RegisterActivity.this,
									getString(ResUtils.getString(
											RegisterActivity.this,
											"phone_format_wrong_tips")));
							return;
						}

						if (!Utils.isPassword(password)) {
							ContextUtils.showToast(
									RegisterActivity.this,
									getString(ResUtils.getString(
											RegisterActivity.this,
											"password_format_wrong_tips")));
							return;
						}

						if (!Utils.isVerificationCode(verifCode)) {
							ContextUtils.showToast(
									RegisterActivity.this,
									getString(ResUtils.getString(
											RegisterActivity.this,
											"verifcode_format_wrong_tips")));
							return;
						}

						if (!_agreementCheckbox.isChecked()) {
							ContextUtils.showToast(
									RegisterActivity.this,
									getString(ResUtils.getString(
											RegisterActivity.this,
											"agreement_check_tips")));
							return;
						}

						register(username, password, verifCode);
					}
				});
	}

	/**
	 * Shows a progress dialog and asks the server to send a code to phone. A failure dismisses the
	 * dialog and toasts the server's error message; success only dismisses it.
	 */
	private void verif(String phone) {
		ContextUtils.showProgressDialog(
				RegisterActivity.this,
				getString(ResUtils.getString(RegisterActivity.this,
						"sending_verifcode_tips")));
		RequestAPI.getInstance().sendVerify(phone, new RequestListener() {
			@Override
			public void onFailure(ErrorInfo errorInfo) {
				ContextUtils.cancelProgressDialog(RegisterActivity.this);
				ContextUtils.showToast(RegisterActivity.this, errorInfo.getMessage());
			}

			@Override
			public void onSuccess(Map<String, Object> mapResult) {
				ContextUtils.cancelProgressDialog(RegisterActivity.this);
			}
		});

		// The countdown starts as soon as the request is issued, not in onSuccess, so the button
		// is locked for 60 seconds whether or not the code was sent.
		_countDownTimer.start();
	}

	/**
	 * On failure shows a fixed failure message rather than the ErrorInfo text. On success shows a
	 * success toast and passes userInfo to UIManager's login listener, if one is set, so the
	 * caller treats the new account as logged in. It then finishes the activity.
	 */
	private void register(String username, String password, String verifCode) {
		ContextUtils.showProgressDialog(RegisterActivity.this,
				getString(ResUtils.getString(RegisterActivity.this,
						"registering")));

		RequestAPI.getInstance().registerUser(username, password, verifCode,
				new RegisterListener() {
					@Override
					public void onRegisterFailure(ErrorInfo errorInfo) {
						ContextUtils.cancelProgressDialog(RegisterActivity.this);
						ContextUtils.showToast(RegisterActivity.this,
								getString(ResUtils.getString(
										RegisterActivity.this,
										"register_failure_tips")));

					}

					@Override
					public void onRegisterSuccess(UserInfo userInfo) {
						ContextUtils.cancelProgressDialog(RegisterActivity.this);
						ContextUtils.showToast(RegisterActivity.this,
								getString(ResUtils.getString(
										RegisterActivity.this,
										"register_success_tips")));
						// Without a login listener the registration still succeeds and the screen
						// closes; the caller is just not told about the new user.
						if (UIManager.getInstance().getLoginListener() != null) {
							UIManager.getInstance().getLoginListener()
									.onLoginSuccess(userInfo);
						}
						finish();
					}
				});

	}

}
