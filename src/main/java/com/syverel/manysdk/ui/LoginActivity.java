/*
 * Drives the SDK login screen inside a single activity by swapping among four layouts: a main
 * chooser, a guest quick-login panel, an account/password form and a "landed" panel for accounts
 * already saved on the device. onCreate shows the landed panel when DataManager holds at least one
 * saved user, and the main chooser otherwise. _lastActivityType records which panel the form was
 * opened from, so the form's back button and the hardware back key return there. Every login path
 * (QQ, WeChat, Weibo, guest, account, or a saved account) reports to the shared _loginListener,
 * which closes the progress dialog, forwards success to the UIManager listener and finishes the
 * activity. The landed panel also keeps a drop-down list of saved users, built by MyAdapter, from
 * which a user can be chosen or deleted.
 */
package com.syverel.manysdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syverel.manysdk.R;
import com.syverel.manysdk.api.GameAPI;
import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.request.RequestAPI;
import com.syverel.manysdk.third.ThirdAPI;
import com.syverel.manysdk.utils.ContextUtils;
import com.syverel.manysdk.utils.LogUtils;
import com.syverel.manysdk.utils.ResUtils;
import com.syverel.manysdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity {

	// region Fields
	private static Boolean isExit = false;
			
	// 布局Fields
	// MainView
	private Button _qqLoginbtn;
	/**
	 * Third-party buttons and their enclosing frames; initMainView and initLandedView both
	 * reassign these to views of the layout they just inflated, so they refer only to the panel
	 * currently shown.
	 */
	private Button _sinaweiboLoginbtn;
	private Button _wechatLoginbtn;
	private FrameLayout _fl_weixin;
	private FrameLayout _fl_qq;
	private FrameLayout _fl_weibo;
	// LoginView
	private TextView _userNameTextView;
	/**
	 * Bound only by initLoginView; the form's login button reads its text and passes it to
	 * loginUser.
	 */
	private TextView _passWordTextView;
	// LandedView
	private ImageView _userTypeImageView;
	/**
	 * Its tag holds the drop-down state: null or 1 means the saved-user list is closed, 2 means it
	 * is open.
	 */
	private ImageView _dropdownCheckBox;
	/**
	 * Filled by giving it an adapter and emptied by giving it a null adapter, rather than by
	 * changing its visibility.
	 */
	private ListView _landedUserListView;
	/**
	 * Bound to the same btn_landed_phone view that initLandedView also wires to open the account
	 * form.
	 */
	private Button _phoneLoginbtn;
	private FrameLayout _fl_phone;
	// 0: main view, 1: opened from main view, 2: opened from landed view
	private int _lastActivityType = 0;

	/**
	 * One callback is passed to every login request made by this screen, so third-party, guest,
	 * account and saved-account logins all end the same way.
	 */
	private LoginListener _loginListener = new LoginListener() {

		@Override
		public void onLoginSuccess(UserInfo userInfo) {
			// The progress dialog opened by each login method is closed first, on both success and
			// failure.
			ContextUtils.cancelProgressDialog(LoginActivity.this);
			ContextUtils.showToast(LoginActivity.this, LoginActivity.this.getString(ResUtils.getString(LoginActivity.this, "login_success_tips")));
			// The user record is updated in DataManager only when an outer login listener is
			// registered; either way the activity then finishes.
			if (UIManager.getInstance().getLoginListener() != null) {
				UIManager.getInstance().getLoginListener().onLoginSuccess(userInfo);
				DataManager.getInstance().update(userInfo);
			}
			finish();
		}

		@Override
		public void onLoginFailure(ErrorInfo errorInfo) {
			// On failure the activity stays open on the current panel so the user can retry; the
			// message is both shown and logged.
			ContextUtils.cancelProgressDialog(LoginActivity.this);
			ContextUtils.showToast(LoginActivity.this, errorInfo.getMessage());
			LogUtils.e(errorInfo.getMessage());
		}
	};
	// endregion

	// region Override Methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i("又是一次新的登录");
		// A queryCount() of zero or less means there is no saved user, so the first-run chooser is
		// shown; otherwise the saved-account panel is shown.
		if (DataManager.getInstance().queryCount() <= 0) {
			initMainView();
		} else {
			initLandedView();
		}
	}

	// endregion

	/**
	 * 显示mainLayout
	 */
	private void initMainView() {
		// Returning to the main chooser resets the origin to 0, so the back key on this panel goes
		// to the double-press exit.
		_lastActivityType = 0;
		setContentView(ResUtils.getLayout(this, "k_activity_login_main"));
		findViewById(ResUtils.getId(this, "btn_main_login")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the form as opened from the main chooser, so the form's back button and
				// the back key rebuild this panel.
				_lastActivityType = 1;
				initLoginView();
			}
		});

		findViewById(ResUtils.getId(this, "btn_main_quick")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The quick panel shares origin 1 with the form, so the hardware back key returns
				// from it to the main chooser.
				_lastActivityType = 1;
				initQuickView();
			}
		});

		_fl_weibo = (FrameLayout) findViewById(ResUtils.getId(LoginActivity.this, "fl_main_weibo"));
		_fl_weixin = (FrameLayout) findViewById(ResUtils.getId(LoginActivity.this, "fl_main_weixin"));
		_fl_qq = (FrameLayout) findViewById(ResUtils.getId(LoginActivity.this, "fl_main_qq"));
		_qqLoginbtn = (Button) findViewById(ResUtils.getId(LoginActivity.this, "btn_main_qq"));
		_sinaweiboLoginbtn = (Button) findViewById(ResUtils.getId(LoginActivity.this, "btn_main_weibo"));
		_wechatLoginbtn = (Button) findViewById(ResUtils.getId(LoginActivity.this, "btn_main_weixin"));

		// Provider names decide which third-party buttons become visible; the loop acts only on
		// SinaWeibo, Wechat and QQ and ignores any other name.
		List<String> ps = new ArrayList<String>();

		if (ps != null && ps.size() > 0) {
			for (String p : ps) {
				if (p.equals("SinaWeibo")) {
					_sinaweiboLoginbtn.setVisibility(View.VISIBLE);
					findViewById(ResUtils.getId(LoginActivity.this, "fl_huo")).setVisibility(View.VISIBLE);
					// The frame's existing params are edited to weight 1 with zero margins; the
					// temporary WRAP_CONTENT params set next are replaced at once, so the frame
					// keeps the edited params.
					LinearLayout.LayoutParams paramweibo = (LinearLayout.LayoutParams) _fl_weibo.getLayoutParams();
					paramweibo.weight = 1.0f;
					paramweibo.setMargins(0, 0, 0, 0);
					_fl_weibo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					_fl_weibo.setLayoutParams(paramweibo);
				}
				if (p.equals("Wechat")) {
					_wechatLoginbtn.setVisibility(View.VISIBLE);
					findViewById(ResUtils.getId(LoginActivity.this, "fl_huo")).setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams paramweixin = (LinearLayout.LayoutParams) _fl_weixin.getLayoutParams();
					paramweixin.weight = 1.0f;
					paramweixin.setMargins(0, 0, 0, 0);
					_fl_weixin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					_fl_weixin.setLayoutParams(paramweixin);
				}
				if (p.equals("QQ")) {
					_qqLoginbtn.setVisibility(View.VISIBLE);
					findViewById(ResUtils.getId(LoginActivity.this, "fl_huo")).setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams paramqq = (LinearLayout.LayoutParams) _fl_qq.getLayoutParams();
					paramqq.weight = 1.0f;
					paramqq.setMargins(0, 0, 0, 0);
					_fl_qq.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					_fl_qq.setLayoutParams(paramqq);
				}

			}
		}

		// Click listeners are attached whether or not the buttons were made visible above.
		_qqLoginbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginQQ();
			}
		});

		_sinaweiboLoginbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginWB();
			}
		});

		_wechatLoginbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginWX();
			}
		});

	};

	/**
	 * 显示quickLayout
	 */
	private void initQuickView() {
		// Leaves _lastActivityType unchanged, so the value set by the caller (1 from the main
		// chooser) stays in effect.
		setContentView(ResUtils.getLayout(this, "k_activity_login_quick"));
		findViewById(ResUtils.getId(this, "btn_quick_back")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The panel's own back button rebuilds the main chooser, which also resets the
				// origin to 0.
				initMainView();
			}
		});
		findViewById(ResUtils.getId(this, "btn_quick_login")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginGuest();

			}
		});
	}

	/**
	 * 显示loginLayout
	 */
	public void initLoginView() {
		// Inflating the layout again replaces the previous one, so the fields bound here are new
		// views and do not hold text typed earlier.
		setContentView(ResUtils.getLayout(this, "k_activity_login_login"));
		_userNameTextView = (TextView) findViewById(ResUtils.getId(this, "edt_login_username"));
		_passWordTextView = (TextView) findViewById(ResUtils.getId(this, "edt_login_password"));
		findViewById(ResUtils.getId(this, "btn_login_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Origin 1 returns to the main chooser and origin 2 to the saved-account panel;
				// any other value closes the activity.
				if (_lastActivityType == 1) {
					initMainView();
				} else if (_lastActivityType == 2) {
					initLandedView();
				} else {
					finish();
				}
			}
		});
		findViewById(ResUtils.getId(this, "btn_login_register")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		findViewById(ResUtils.getId(this, "btn_login_change_password")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeView.Instance(LoginActivity.this).ShowView();
			}
		});
		findViewById(ResUtils.getId(this, "btn_login_login")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The soft keyboard is hidden from whichever view holds focus; when no view has
				// focus, there is no window token and this step is skipped.
				View focusView = getCurrentFocus();
				if (focusView != null) {
					InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(),0);
				}
				// Empty fields are passed on as empty strings, and loginUser rejects them with a
				// toast.
				String username = _userNameTextView.getText().toString();
				String password = _passWordTextView.getText().toString();
				loginUser(username, password);
			}
		});
	}

	/**
	 * 显示landedLayout
	 */
	public void initLandedView() {
		// Origin 0 here makes the back key on this panel go to the double-press exit instead of to
		// another panel.
		_lastActivityType = 0;
		setContentView(ResUtils.getLayout(this, "k_activity_login_landed"));

		// Rebinds _userNameTextView to this panel's name label; the label's tag carries the
		// selected UserInfo that the login button uses.
		_userNameTextView = (TextView) findViewById(ResUtils.getId(this, "tv_login_landed_username"));
		_userTypeImageView = (ImageView) findViewById(ResUtils.getId(this, "im_login_landed_usertype"));
		_dropdownCheckBox = (ImageView) findViewById(ResUtils.getId(this, "cb_login_landed_dropdown"));
		_landedUserListView = (ListView) findViewById(ResUtils.getId(this, "lv_login_landed_userlist"));
		// The first user returned by query() is preselected; when the result is null or empty, the
		// label and icon keep their layout defaults.
		UserInfo[] userInfoArray = DataManager.getInstance().query();
		if (userInfoArray != null && userInfoArray.length > 0) {
			selectUserInfo(userInfoArray[0]);
		}

		findViewById(ResUtils.getId(LoginActivity.this, "btn_landed_phone")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Origin 2 makes the form's back button and the back key rebuild this
				// saved-account panel.
				_lastActivityType = 2;
				initLoginView();
			}
		});

		_fl_weibo = (FrameLayout) findViewById(ResUtils.getId(LoginActivity.this, "fl_landed_weibo"));
		_fl_weixin = (FrameLayout) findViewById(ResUtils.getId(LoginActivity.this, "fl_landed_weixin"));
		_fl_qq = (FrameLayout) findViewById(ResUtils.getId(LoginActivity.this, "fl_landed_qq"));
		_fl_phone = (FrameLayout) findViewById(ResUtils.getId(LoginActivity.this, "fl_landed_phone"));
		_qqLoginbtn = (Button) findViewById(ResUtils.getId(LoginActivity.this, "btn_landed_qq"));
		_sinaweiboLoginbtn = (Button) findViewById(ResUtils.getId(LoginActivity.this, "btn_landed_weibo"));
		_wechatLoginbtn = (Button) findViewById(ResUtils.getId(LoginActivity.this, "btn_landed_weixin"));
		_phoneLoginbtn = (Button) findViewById(ResUtils.getId(LoginActivity.this, "btn_landed_phone"));

		// The phone entry is always shown on this panel, with the same weight-1, zero-margin
		// treatment as the provider frames.
		_phoneLoginbtn.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams phone = (LinearLayout.LayoutParams) _fl_phone.getLayoutParams();
		phone.weight = 1.0f;
		phone.setMargins(0, 0, 0, 0);
		_fl_phone.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_fl_phone.setLayoutParams(phone);

		// Same provider-name handling as on the main chooser, applied to this panel's frames.
		List<String> ps = new ArrayList<String>();

		if (ps != null) {
			for (String p : ps) {
				if (p.equals("SinaWeibo")) {
					_sinaweiboLoginbtn.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams weibo = (LinearLayout.LayoutParams) _fl_weibo.getLayoutParams();
					weibo.weight = 1.0f;
					weibo.setMargins(0, 0, 0, 0);
					_fl_weibo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					_fl_weibo.setLayoutParams(weibo);
				}
				if (p.equals("Wechat")) {
					_wechatLoginbtn.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams paramweixin = (LinearLayout.LayoutParams) _fl_weixin.getLayoutParams();
					paramweixin.weight = 1.0f;
					paramweixin.setMargins(0, 0, 0, 0);
					_fl_weixin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					_fl_weixin.setLayoutParams(paramweixin);
				}
				if (p.equals("QQ")) {
					_qqLoginbtn.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams paramqq = (LinearLayout.LayoutParams) _fl_qq.getLayoutParams();
					paramqq.weight = 1.0f;
					paramqq.setMargins(0, 0, 0, 0);
					_fl_qq.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					_fl_qq.setLayoutParams(paramqq);
				}

			}
		}

		_qqLoginbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.i("点击qq登录-----------------------------------------------------");
				loginQQ();
			}
		});

		_sinaweiboLoginbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.i("点击微博登录-----------------------------------------------------");
				loginWB();
			}
		});

		_wechatLoginbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginWX();
			}
		});

		_dropdownCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null tag counts as 1, so the first tap opens the list. The list opens only
				// when at least one saved user exists; otherwise the icon and tag stay unchanged.
				if (_dropdownCheckBox.getTag() == null || _dropdownCheckBox.getTag().equals(1)) {
					UserInfo[] userInfoList = DataManager.getInstance().query();
					if (userInfoList != null && userInfoList.length > 0) {
						showUsers(userInfoList);
						_dropdownCheckBox.setBackgroundResource(R.drawable.k_ic021);
						_dropdownCheckBox.setTag(2);
					}
				} else {
					hideUsers();
					_dropdownCheckBox.setBackgroundResource(R.drawable.k_ic02);
					_dropdownCheckBox.setTag(1);
				}
			}
		});

		findViewById(ResUtils.getId(this, "btn_landed_login")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is closed before logging in; when no user was preselected, the label's
				// tag is null and loginLast does nothing.
				hideUsers();
				loginLast((UserInfo) _userNameTextView.getTag());
			}
		});
	};

	/**
	 * Each third-party login opens the progress dialog before calling ThirdAPI and relies on
	 * _loginListener to close it.
	 */
	private void loginQQ() {
		LogUtils.i("进入qq登录-----------------------------");
		ContextUtils.showProgressDialog(this, getString(ResUtils.getString(this, "logining_tips")));

		LogUtils.i("到达第二部-----------------------------");
		ThirdAPI.getInstance().loginQQ(_loginListener);
	}

	private void loginWX() {
		ContextUtils.showProgressDialog(this, getString(ResUtils.getString(this, "logining_tips")));
		ThirdAPI.getInstance().loginWX(_loginListener);
	}

	private void loginWB() {
		LogUtils.i("进入login微博-----------------------------------------------------");
		ContextUtils.showProgressDialog(this, getString(ResUtils.getString(this, "logining_tips")));
		LogUtils.i("转圈的地方-----------------------------------------------------");
		ThirdAPI.getInstance().loginWB(_loginListener);
	}

	private void loginGuest() {
		ContextUtils.showProgressDialog(this, getString(ResUtils.getString(this, "logining_tips")));
		// Guest login sends the localized guest name together with the device ID held by
		// DataManager.
		RequestAPI.getInstance().loginGuest(getResources().getString(R.string.guest_name), DataManager.getInstance().getDeviceID(), _loginListener);
	}

	/**
	 * The username is checked before the password, so with both empty only the username tip
	 * appears; a request is sent and the dialog opened only when both are non-empty.
	 */
	private void loginUser(String username, String password) {
		if (Utils.isNullOrEmpty(username)) {
			ContextUtils.showToast(this, getString(ResUtils.getString(this, "username_null_tips")));
		} else if (Utils.isNullOrEmpty(password)) {
			ContextUtils.showToast(this, getString(ResUtils.getString(this, "password_null_tips")));
		} else {
			ContextUtils.showProgressDialog(this, getString(ResUtils.getString(this, "logining_tips")));
			// _loginListener receives the outcome and closes the progress dialog opened just
			// above.
			RequestAPI.getInstance().loginUser(username, password, _loginListener);
		}
	}

	private void loginLast(UserInfo userInfo) {
		if (userInfo != null) {
			// Compares the current time in whole seconds with the saved user's timestamp. Example:
			// with timestamp 1000 and now 1001, a fresh account login is made with the stored
			// credentials; at now 1000 or earlier, the saved UserInfo is passed straight to
			// onLoginSuccess without any request.
			int currenTime = (int) (System.currentTimeMillis() / 1000L);
			Log.i("xyz--login", "currentTime: " + currenTime + "    lastTime" + userInfo.timestamp);
			if (currenTime > userInfo.timestamp) {
				loginUser(userInfo.userName, userInfo.passWord);
			} else {
				_loginListener.onLoginSuccess(userInfo);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key is handled; repeats from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (_lastActivityType == 0) {
				exitBy2Click();
			} else if (_lastActivityType == 1) {

				initMainView();
			} else if (_lastActivityType == 2) {
				initLandedView();
			}
		}
		// Returns false in every case, so the key event is reported as not handled.
		return false;
	}

	/**
	 * isExit is a static flag shared by all instances of this activity. The first back press sets
	 * it and schedules a Timer to clear it after 2000 ms; a second press within that window opens
	 * the exit confirmation.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, ResUtils.getString(this, "secondclickexit"), Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			// A second press within the window asks for confirmation instead of exiting at once,
			// and isExit stays set until the timer clears it.
			ContextUtils.runOnMainLooper(new Runnable() {
				@Override
				public void run() {

					Dialog dialog = new AlertDialog.Builder(LoginActivity.this)
					.setTitle("温馨提示")
					.setMessage("确认要退出反斗联盟吗？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {            
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming finishes this activity and then calls GameAPI exit with a
							// null argument; cancelling only dismisses the dialog.
							LoginActivity.this.finish();
							GameAPI.getInstance().exit(null);
							Log.i("eee", "退出 success111");
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {            
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).create();
					dialog.show();
				}
			});
		}
	}

	// region Private Methods
	private void showUsers(UserInfo[] userInfoList) {
		// A new adapter is built each time the list opens, from the latest query() result, so
		// deleted users do not reappear.
		MyAdapter myAdapter = new MyAdapter(this);
		myAdapter.initDataSet(userInfoList);
		_landedUserListView.setAdapter(myAdapter);

	}

	private void hideUsers() {
		// Clearing the adapter empties the list, and resetting the icon and tag to 1 makes the
		// next tap on the drop-down open it again.
		_landedUserListView.setAdapter(null);
		_dropdownCheckBox.setBackgroundResource(R.drawable.k_ic02);
		_dropdownCheckBox.setTag(1);
	}

	private int getResId(UserInfo userInfo) {
		// Maps the user's channel to an icon: 0 gives the guest or default icon depending on
		// isGuest(), 1 QQ, 2 WeChat, 7 Weibo, and any other channel returns 0.
		int channel = userInfo.channel;

		if (channel == 0) {

			if (userInfo.isGuest())
				return ResUtils.getDrawable(this, "k_ic_guest");
			else
				return ResUtils.getDrawable(this, "k_ic_default");

		} else if (channel == 1) {

			return ResUtils.getDrawable(this, "k_ic_qq");

		} else if (channel == 2) {

			return ResUtils.getDrawable(this, "k_ic_wechat");

		} else if (channel == 7) {

			return ResUtils.getDrawable(this, "k_ic_weibo");

		} else {
			return 0;
		}
	}

	private void selectUserInfo(UserInfo userInfo) {
		// Stores the user in the label's tag for loginLast and as DataManager's current userInfo.
		// A null user, as after deleting the last saved account, falls back to the main chooser.
		if (userInfo != null) {
			_userNameTextView.setTag(userInfo);
			_userNameTextView.setText(userInfo.getDisplayName());
			_userTypeImageView.setImageResource(getResId(userInfo));
			DataManager.getInstance().userInfo = userInfo;
		} else {
			initMainView();
		}
	}

	/**
	 * Lists saved users for the drop-down; tapping a row's name closes the list and selects that
	 * user, and each row's delete button removes the user from DataManager.
	 */
	class MyAdapter extends BaseAdapter {

		private List<UserInfo> _userList = new ArrayList<UserInfo>();

		private LayoutInflater _inflater;

		public MyAdapter(Context context) {
			_inflater = LayoutInflater.from(context);
		}

		public void initDataSet(UserInfo[] userInfoList) {
			// The list is cleared first, so repeated calls replace the entries instead of
			// appending; a null or empty array leaves it empty.
			_userList.clear();
			if (userInfoList != null && userInfoList.length > 0) {
				for (int i = 0; i < userInfoList.length; i++) {
					_userList.add(userInfoList[i]);
				}
			}
			notifyDataSetChanged();
		}

		public void selectItem(UserInfo userInfo) {
			if (userInfo != null) {
				hideUsers();
				selectUserInfo(userInfo);
			}
		}

		@Override
		public int getCount() {
			return _userList.size();
		}

		@Override
		public Object getItem(int position) {
			return _userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated and its child views are looked up once into a ViewHolder
			// stored in the row's tag.
			if (convertView == null) {
				convertView = _inflater.inflate(ResUtils.getLayout(LoginActivity.this, "k_layout_options"), parent, false);
				holder = new ViewHolder();
				holder.deleteImageBtn = (ImageButton) convertView.findViewById(ResUtils.getId(LoginActivity.this, "ib_login_list_func"));
				holder.userNameTextView = (TextView) convertView.findViewById(ResUtils.getId(LoginActivity.this, "tv_login_list_item"));
				holder.userTypeImageView = (ImageView) convertView.findViewById(ResUtils.getId(LoginActivity.this, "iv_login_list_type"));
				convertView.setTag(holder);
			}

			// holder is still null here only for recycled rows, which read the cached holder back
			// from the tag.
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}

			final UserInfo userInfo = (UserInfo) getItem(position);

			holder.userTypeImageView.setImageResource(getResId(userInfo));
			holder.userNameTextView.setText(userInfo.getDisplayName());
			// The row's UserInfo is kept in view tags, so the listeners, recreated on every bind,
			// read the user the row is currently bound to.
			holder.userNameTextView.setTag(userInfo);
			holder.userNameTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					UserInfo userInfo = (UserInfo) v.getTag();
					selectItem(userInfo);
				}
			});

			holder.deleteImageBtn.setTag(userInfo);
			holder.deleteImageBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					UserInfo userInfo = (UserInfo) v.getTag();
					if (userInfo != null) {
						ContextUtils.showToast(LoginActivity.this, LoginActivity.this.getString(ResUtils.getString(LoginActivity.this, "delete_success_tips")));
						// After deletion the users are queried again. If any remain, the adapter
						// is refilled and the first one is selected; otherwise the main chooser is
						// shown.
						DataManager.getInstance().delete(userInfo);
						UserInfo[] userList = DataManager.getInstance().query();
						if (userList != null && userList.length > 0) {
							initDataSet(userList);
							selectUserInfo(userList[0]);
						} else {
							selectUserInfo(null);
						}
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches a row's child views, so getView does not have to look them up again for a recycled
	 * row.
	 */
	private class ViewHolder {
		TextView userNameTextView;
		ImageView userTypeImageView;
		ImageButton deleteImageBtn;
	}

	// endregion
}
