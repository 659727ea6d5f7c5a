/*
 * Runs a login dialog from a single shared instance. It lets the user sign in with a username and
 * password, as a guest, or through QQ or WeChat, or reuse an account already stored by
 * DataManager. ShowView builds the dialog on the main thread and fills its one container with a
 * main, login, quick-start or stored-accounts screen. Each screen clears the container, and each
 * sets backFlag and _lastActivityType so that the back key can return to the right screen. Every
 * login path reports to _loginListener or to an equivalent callback in checkLogin. On success that
 * callback saves the account's OpenId, which decides the account listed first the next time the
 * stored-accounts screen opens.
 */
package com.syverel.manysdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

public class LoginView {

	/**
	 * The dialog built by ShowView. Both success callbacks read it to decide whether to call
	 * DialogManager.removeDialog().
	 */
	public Dialog mDialog;
	private static LoginView loginView = null;
	private static Context mContext;
	private static LayoutInflater inflater;
	/**
	 * Static, so the two-press exit window is shared with any later use of the instance. It is set
	 * true by the first back press and cleared again by a Timer thread after two seconds.
	 */
	private static Boolean isExit = false;
	/**
	 * Records which screen opened the login screen, so that its back button and the back key know
	 * where to return. Only the main screen (1) and the stored-accounts screen (2) set it before
	 * moving on.
	 */
	private int _lastActivityType = 0; // 0 - none, 1 - main, 2 - landed
	/**
	 * Chooses the back-key action: values 0 and 2 start the two-press exit, 1 returns to the
	 * screen recorded in _lastActivityType, and 3 returns to the main screen.
	 */
	private int backFlag=0;    // 0 - main ,1 -login ,2 - landed ,3 -quick 
	private LinearLayout all_Layout; //整个界面的容器
	
	//第三方登录按钮
	private Button _qqLoginbtn;
	private Button _wechatLoginbtn;
	
	/**
	 * Filled only by initLandedView. Its tag holds the currently selected UserInfo, which the
	 * quick-login button passes to loginLast.
	 */
	TextView _userNameTextView;
	ImageView _userTypeImageView;
	ImageView _dropdownCheckBox;
	ListView _landedUserListView;
	
	FrameLayout _fl_phone;//手机登录
	Button _phoneLoginbtn;
	private FrameLayout _fl_weixin;
	private FrameLayout _fl_qq;
	
	// 单例设计模式
	public static LoginView Instance(Context context) {
		// The context and inflater are replaced on every call, even when the existing instance is
		// returned. Later screens and toasts therefore use the context from the most recent call.
		mContext = context;
		inflater = LayoutInflater.from(context);
		if (loginView == null) {
			loginView = new LoginView();
		}
		return loginView;
	}
	// 用于显示登录窗口

	public void ShowView() {
		// All dialog and view work is posted to the main looper, so ShowView may be called from
		// any thread. The body runs later, not before this method returns.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			public void run() {
				mDialog = new Dialog(mContext, R.style.edit_AlertDialog_style) {
					@Override
					protected void onCreate(Bundle savedInstanceState) {
						requestWindowFeature(Window.FEATURE_NO_TITLE);
						getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
						super.onCreate(savedInstanceState);
						// all_Layout is assigned here, inside onCreate, so it is null until the
						// dialog has been created.
						View view = inflater.inflate(
								ResUtils.getLayout(mContext, "showdialog"),
								null);
						all_Layout = (LinearLayout) view.findViewById(R.id.alllayout);
						setContentView(view);
						getWindow().setLayout(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);// 设置窗口大小
					}
				};
				mDialog.setCancelable(false);// 设置窗口不可被取消
				// show() creates the dialog, which runs onCreate and sets all_Layout before the
				// screen-filling calls below use it. Moving those calls above show() would hand
				// them a null container.
				mDialog.show();
				DialogManager.addDialog(mDialog);
				//判断有无登陆过的账号，有则显示landedView，没有则mainView
				if(DataManager.getInstance().queryCount() <= 0) {
					// With no stored accounts the main screen opens; with one or more, the
					// stored-accounts screen opens.
					initMainView(all_Layout);
				} else {
					initLandedView(all_Layout); // 显示快速登录
				}
				// ---------------------处理返回键----------------------
				mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					// Only the key-up event of the back key is handled. Returning false leaves the
					// event unconsumed, but the dialog was made non-cancelable, so back does not
					// dismiss it.
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_UP) {
							if(backFlag==0 || backFlag==2)
							{
								exitBy2Click();
							}
							else if(backFlag==1)
							{
								if (_lastActivityType == 1) {
		                    		initMainView(all_Layout);
		                    	} else if (_lastActivityType == 2) {
		                    		initLandedView(all_Layout);
		                    	}
							}
							else if(backFlag==3)
							{
								initMainView(all_Layout);
							}
						}
						return false;
					}
				});
			}
		});
	}
	
	/*
	 * 此界面显示：1.注册/登录 2.快速开始 3.第三方登录 4.第三方按钮根据已安装的客户端显示
	 */
	private void initMainView(LinearLayout linearLayout) {
		// Sets the state to the main screen: back from here starts the exit. _lastActivityType
		// goes to 0 until one of the buttons below sets it to 1.
		backFlag=0;
		View viewDialog = inflater.inflate(ResUtils.getLayout(mContext, "k_activity_login_main"), null);
		_lastActivityType = 0;
		// 注册登录按钮
		Button btn_main_login = (Button) viewDialog.findViewById(R.id.btn_main_login);
		// Before leaving, both buttons set _lastActivityType to 1, so back on the next screen
		// returns here.
		btn_main_login.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_lastActivityType = 1;
				initLoginView(all_Layout);
			}
		});
		
		//快速开始按钮(游客登录)
		Button btn_main_quick = (Button) viewDialog.findViewById(R.id.btn_main_quick);
		btn_main_quick.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_lastActivityType = 1;
				initQuickView(all_Layout);
			}
		});
		
		//第三方登录按钮父容器
		FrameLayout layout=(FrameLayout) viewDialog.findViewById(R.id.fl_main_weibo);
		// These locals shadow the fields of the same names. The fields therefore still point at
		// the stored-accounts screen's views, or stay null if that screen has not been built.
		FrameLayout _fl_weixin=(FrameLayout) viewDialog.findViewById(R.id.fl_main_weixin);
		FrameLayout _fl_qq=(FrameLayout) viewDialog.findViewById(R.id.fl_main_qq);
		
		//第三方登录按钮
		Button _qqLoginbtn=(Button)viewDialog.findViewById(R.id.btn_main_qq);//btn_main_qq
		Button button = (Button) viewDialog.findViewById(R.id.btn_main_weibo);
		Button _wechatLoginbtn=(Button)viewDialog.findViewById(R.id.btn_main_weixin);
		// Lists the installed clients: QQ is checked first, then WeChat. The "fl_huo" area is
		// shown only when at least one of them is found.
		List<String> ps  = new ArrayList<String>();
		if (Utils.isQQClientAvailable(mContext)){
			ps.add("QQ");
		}
		if (Utils.isWeixinAvilible(mContext)) {
			ps.add("Wechat");
		}
		if(ps.size()>0){
			viewDialog.findViewById(ResUtils.getId(mContext,"fl_huo")).setVisibility(View.VISIBLE);
		}else{
			viewDialog.findViewById(ResUtils.getId(mContext,"fl_huo")).setVisibility(View.GONE);
		}
		if(ps!=null && ps.size()>0){
		for (String p:ps) {
			if(p.equals("SinaWeibo"))
			{
				
			}
			if(p.equals("Wechat"))
			{
				_wechatLoginbtn.setVisibility(View.VISIBLE);
				// The first setLayoutParams call is replaced at once by the second, so the frame
				// keeps its original params with weight 1 and zero margins. The same happens for
				// QQ below.
				LinearLayout.LayoutParams paramweixin=(LinearLayout.LayoutParams)_fl_weixin.getLayoutParams();
				paramweixin.weight=1;
				paramweixin.setMargins(0, 0, 0, 0);
				_fl_weixin.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				_fl_weixin.setLayoutParams(paramweixin);
			}
			if(p.equals("QQ"))
			{
				_qqLoginbtn.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams paramqq=(LinearLayout.LayoutParams)_fl_qq.getLayoutParams();
				paramqq.weight=1;
				paramqq.setMargins(0, 0, 0, 0);
				_fl_qq.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				_fl_qq.setLayoutParams(paramqq);
			}
		}
		}
		
		// QQ
		_qqLoginbtn.setOnClickListener(new OnClickListener() {//添加qq登录
			@Override
			public void onClick(View v)
			{
				loginQQ();
			}
		});
		// Wechat
		_wechatLoginbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				loginWX();
			}
		});
		
		// Every screen replaces the whole content of the shared container, so only one screen is
		// present at a time.
		linearLayout.removeAllViews();
		linearLayout.addView(viewDialog);
	}
	
	// 初始化登录界面
	public void initLoginView(LinearLayout linearLayout) {
		backFlag=1;
		// backFlag 1 sends the back key to the screen recorded in _lastActivityType. The EditText
		// locals declared here shadow the _userNameTextView field, so the field is not changed.
		View viewDialog = inflater.inflate(ResUtils.getLayout(mContext, "k_activity_login_login"), null);
		
		//注册登录界面所有组件在信息都绑定到相应控件上		
		EditText _userNameTextView= (EditText)viewDialog.findViewById(R.id.edt_login_username);
		EditText _passWordTextView = (EditText)viewDialog.findViewById(R.id.edt_login_password);
		
		//返回按钮
		viewDialog.findViewById(R.id.btn_login_back).setOnClickListener(
				new OnClickListener() {
					// Returns to the main screen for 1 or to the stored-accounts screen for 2. Any
					// other value leaves this screen in place.
					public void onClick(View v) {
						if (_lastActivityType == 1) {
		                    		initMainView(all_Layout);
		                    	} else if (_lastActivityType == 2) {
		                    		initLandedView(all_Layout);
		                    	}
					}
				});
		
		//注册按钮
		viewDialog.findViewById(R.id.btn_login_register).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// The register and change-password screens are opened through their own
						// singletons and do not replace this container.
						RegisterView registerView = RegisterView.Instance(mContext);
						registerView.ShowView();
					}
				});
		
		//修改密码
		viewDialog.findViewById(R.id.btn_login_change_password).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						ChangeView changeView = ChangeView.Instance(mContext);
						changeView.ShowView();
					}
				});
		//登录按钮
		viewDialog.findViewById(R.id.btn_login_login).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						//用于隐藏软键盘
						View focusView = ((Activity) mContext).getCurrentFocus();//获取当前窗体中已经获得焦点的view
						  if(focusView!=null)
						  {
						   InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);//获取输入法管理类
					       inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);//隐藏软键盘
						  }
						// The text is read when the button is clicked, not when the screen is
						// built. Validation happens in loginUser.
						final String username = _userNameTextView.getText().toString();
						final String password = _passWordTextView.getText().toString();
						// 登陆提交操作、传递用户名和密码
						loginUser(username, password);
					}
				});
		linearLayout.removeAllViews();
		linearLayout.addView(viewDialog);
	}
	
	/**
	 * Needs the stored-accounts screen's views to exist. It stores the account in the name view's
	 * tag, which the quick-login button uses, and in DataManager.userInfo. A null account, as
	 * happens after the last stored account is deleted, sends the user back to the main screen.
	 */
	private void selectUserInfo(UserInfo userInfo)
	{
		if (userInfo != null)
		{
			_userNameTextView.setTag(userInfo);
			_userNameTextView.setText(userInfo.getDisplayName());
			_userTypeImageView.setImageResource(getResId(userInfo));
			DataManager.getInstance().userInfo = userInfo;
		}
		else
		{
			initMainView(all_Layout);
		}
	}
	
	/**
	 * Picks the icon from the channel: 0 gives the guest or the default icon, 1 QQ, 2 WeChat and 7
	 * Weibo. Any other channel returns 0.
	 */
	private int getResId(UserInfo userInfo) {
		int resId = 0;
		int channel = userInfo.channel;
		if (channel == 0) {
			if (userInfo.isGuest())
				resId = ResUtils.getDrawable(mContext, "k_ic_guest");
			else
				resId = ResUtils.getDrawable(mContext, "k_ic_default");
		} else if (channel == 1) {
			resId = ResUtils.getDrawable(mContext, "k_ic_qq");
		} else if (channel == 2) {
			resId = ResUtils.getDrawable(mContext, "k_ic_wechat");
		} else if (channel == 7) {
			resId = ResUtils.getDrawable(mContext, "k_ic_weibo");
		}
		return resId;
	}
	//快速登录界面
	public void initLandedView(LinearLayout linearLayout) {
		// backFlag 2 makes the back key start the exit. This screen owns the fields that
		// selectUserInfo, hideUsers and the list adapter use.
		backFlag=2;
		View viewDialog = inflater.inflate(ResUtils.getLayout(mContext, "k_activity_login_landed"), null);
		
		_userNameTextView = (TextView) viewDialog.findViewById(R.id.tv_login_landed_username);
		_userTypeImageView = (ImageView) viewDialog.findViewById(R.id.im_login_landed_usertype);
		_dropdownCheckBox = (ImageView) viewDialog.findViewById(R.id.cb_login_landed_dropdown);
		_landedUserListView = (ListView) viewDialog.findViewById(R.id.lv_login_landed_userlist);
		
		// 加载用户账号信息
		UserInfo[] userInfoArray = DataManager.getInstance().query();
		if (userInfoArray != null && userInfoArray.length > 0) {
			// Moves the account whose openID matches the saved OpenId to the front, then selects
			// it. With no match the first stored account is selected.
			changeArray(userInfoArray,getOpenId());	
			selectUserInfo(userInfoArray[0]);
		}
		
		//手机登录
		viewDialog.findViewById(R.id.btn_landed_phone).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting 2 makes back on the login screen return to this screen rather
						// than to the main screen.
						_lastActivityType = 2;
						initLoginView(all_Layout);
					}
				});
		
		//第三方按钮设置
		_fl_weixin=(FrameLayout) viewDialog.findViewById(ResUtils.getId(mContext,"fl_landed_weixin"));
		_fl_qq=(FrameLayout) viewDialog.findViewById(ResUtils.getId(mContext,"fl_landed_qq"));
		_fl_phone=(FrameLayout) viewDialog.findViewById(R.id.fl_landed_phone);
		_qqLoginbtn=(Button)viewDialog.findViewById(ResUtils.getId(mContext,"btn_landed_qq"));
		_wechatLoginbtn=(Button)viewDialog.findViewById(ResUtils.getId(mContext,"btn_landed_weixin"));
		_phoneLoginbtn=(Button)viewDialog.findViewById(R.id.btn_landed_phone);
		
		// The phone button is always shown. Its frame keeps the original params with weight 1 and
		// zero margins, the same as the third-party frames below.
		_phoneLoginbtn.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams phone=(LinearLayout.LayoutParams)_fl_phone.getLayoutParams();
		phone.weight=1;
		phone.setMargins(0, 0, 0, 0);
		_fl_phone.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		_fl_phone.setLayoutParams(phone);
		
		List<String> ps  = new ArrayList<String>();
		if (Utils.isQQClientAvailable(mContext)){
			ps.add("QQ");
		}
		if (Utils.isWeixinAvilible(mContext)) {
			ps.add("Wechat");
		}
		
		// Unlike the main screen, this third-party area is always shown, even when neither client
		// is installed.
		viewDialog.findViewById(ResUtils.getId(mContext,"fl_huo1")).setVisibility(View.VISIBLE);
		
		if(ps!=null){
			for (String p:ps) {
				if(p.equals("Wechat"))
				{
					_wechatLoginbtn.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams paramweixin=(LinearLayout.LayoutParams)_fl_weixin.getLayoutParams();
					paramweixin.weight=1;
					paramweixin.setMargins(0, 0, 0, 0);
					_fl_weixin.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					_fl_weixin.setLayoutParams(paramweixin);
				}
				if(p.equals("QQ"))
				{
					_qqLoginbtn.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams paramqq=(LinearLayout.LayoutParams)_fl_qq.getLayoutParams();
					paramqq.weight=1;
					paramqq.setMargins(0, 0, 0, 0);
					_fl_qq.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					_fl_qq.setLayoutParams(paramqq);
				}
			}
	
		}
		
		// QQ
		_qqLoginbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LogUtils.i("点击qq登录-----------------------------------------------------");
				loginQQ();
			}
		});
		// Wechat
		_wechatLoginbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				loginWX();
			}
		});
		// 点击下拉按钮时显示或隐藏其他账号列表
		_dropdownCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag starts as null, so the first tap opens the list. After that, tag 2 means
				// the list is open and the next tap closes it, and tag 1 means it is closed.
				if (_dropdownCheckBox.getTag() != null
						&& !_dropdownCheckBox.getTag().equals(1)) {

					hideUsers();
					_dropdownCheckBox.setBackgroundResource(R.drawable.k_ic02);
					_dropdownCheckBox.setTag(1);
				} else {
					// The list is loaded again on each opening, so deletions and new logins
					// appear. The OpenId account is moved to the front again.
					UserInfo[] userInfoList = DataManager.getInstance().query();
					changeArray(userInfoList,getOpenId());	
					if (userInfoList != null && userInfoList.length > 0) {
						showUsers(userInfoList);
						_dropdownCheckBox.setBackgroundResource(R.drawable.k_ic021);
						_dropdownCheckBox.setTag(2);
					}
				}
			}
		});

		// 快速登录点击后进入游戏界面
		viewDialog.findViewById(R.id.btn_landed_login).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// Closes the list before logging in. A null tag, when no account was
						// selected, makes loginLast do nothing.
						hideUsers();
						loginLast((UserInfo) _userNameTextView.getTag());
					}
				});
		linearLayout.removeAllViews();
		linearLayout.addView(viewDialog);
	}
	
	// 隐藏账号选择界面
	private void hideUsers() {
		// Removing the adapter empties the list. The tag is reset to 1 so the next dropdown tap
		// opens the list again.
		_landedUserListView.setAdapter(null);
		_dropdownCheckBox.setBackgroundResource(R.drawable.k_ic02);
		_dropdownCheckBox.setTag(1);
	}
	// 显示其他账号
	private void showUsers(UserInfo[] userInfoList) {
		// Builds a new adapter from the given array each time the list is opened.
		MyAdapter myAdapter = new MyAdapter(mContext);
		myAdapter.initDataSet(userInfoList);
		_landedUserListView.setAdapter(myAdapter);
	}
	// 根据账号的来源进行登录
	private void loginLast(UserInfo userInfo) {	
		// Seconds since the epoch, cast to int, are compared with the stored timestamp. If now is
		// past it, the account logs in again from scratch; otherwise the session is only checked.
		// Example: timestamp 1000 and now 1001 give a new login by channel. Channels other than 0,
		// 1 and 2 do nothing in that case.
		if (userInfo != null) {
			int currentTime = (int)(System.currentTimeMillis() / 1000);
			Log.i("xyz--login", "currentTime: " + currentTime + "    lastTime" + userInfo.timestamp);
			if (currentTime > userInfo.timestamp) {
				// 重新登陆
				if (userInfo.channel == 0) {
					// A channel-0 account with an empty deviceID is a password account. Any other
					// channel-0 account starts a guest login, which uses the current device ID
					// from DataManager rather than the stored one.
					if (userInfo.deviceID.equals("")) {
						loginUser(userInfo.userName, userInfo.passWord);
					} else {
						loginGuest();
					}
				} 
				
				if (userInfo.channel == 1) {
					loginQQ();
				}

				if (userInfo.channel == 2) {
					loginWX();
				}
			} else {
				// 检查登录状态
				checkLogin(userInfo);
			}
		}
	}
	// 用于注册登陆的提交操作
	private void loginUser(String username, String password) {
		// An empty username or password shows a toast and sends no request. The progress dialog
		// shown otherwise is closed by _loginListener.
		if (Utils.isNullOrEmpty(username)) {
			ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "username_null_tips")));// 用户名不能为空
		} else if (Utils.isNullOrEmpty(password)) {
			ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "password_null_tips")));// 密码不能为空
		}
		else{
			ContextUtils.showProgressDialog(mContext, mContext.getString(ResUtils.getString(mContext, "logining_tips")));// 正在登录，请稍候
			RequestAPI.getInstance().loginUser(username, password, _loginListener);
		}

	}
	
	//快速开始界面显示
	private void initQuickView(LinearLayout linearLayout)
	{
		// backFlag 3 sends the back key to the main screen, like this screen's own back button.
		backFlag=3;
		View viewDialog = inflater.inflate(ResUtils.getLayout(mContext, "k_activity_login_quick"),null);
		SharedPreferences pref = mContext.getSharedPreferences("quicklogininfo", Activity.MODE_PRIVATE);
		String info = pref.getString("info","");
		// A non-empty "info" value in the "quicklogininfo" preferences replaces the layout's
		// explanatory text. When absent, the default text stays.
		if(!info.equals("")){
			TextView tv =(TextView)viewDialog.findViewById(ResUtils.getId(mContext,"tv_quickgame_shuoming"));	
			tv.setText(info);
		}
		viewDialog.findViewById(ResUtils.getId(mContext,"btn_quick_back")).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initMainView(all_Layout);
			}
		});

		viewDialog.findViewById(ResUtils.getId(mContext,"btn_quick_login")).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loginGuest();
		
			}
		});
		linearLayout.removeAllViews();
		linearLayout.addView(viewDialog);
	}
	
	/**
	 * A first back press shows a toast and opens a two-second window. A second press inside that
	 * window calls DialogManager.removeDialog() and then GameAPI exit. Each first press starts a
	 * new Timer, which runs its reset on a separate thread.
	 */
	private void exitBy2Click() {
			// 程序退出
				if (!isExit) {
					isExit = true;
					Toast.makeText(mContext, ResUtils.getString(mContext,"secondclickexit"),	Toast.LENGTH_SHORT).show();
					// 利用定时器延时两秒
					Timer tExit = new Timer();
					tExit.schedule(new TimerTask() {
						@Override
						public void run() {
							isExit = false; // 取消退出
						}
					}, 2000);

				} else {
					
					DialogManager.removeDialog();
					GameAPI.getInstance().exit(null);
				}
			}
			
	// 将openid存入缓存
	void writOpenId(String openid) {
	// commit() writes synchronously, so the next getOpenId call sees the value.
	SharedPreferences pref = mContext.getSharedPreferences("data",	Activity.MODE_PRIVATE);
	SharedPreferences.Editor editor = pref.edit();
	editor.putString("OpenId", openid);
	editor.commit();
	}
	
	//取出openid
	String getOpenId() {
	SharedPreferences pref = mContext.getSharedPreferences("data",Activity.MODE_PRIVATE);
	// Returns an empty string when no login has succeeded yet.
	String name = pref.getString("OpenId", "");
	return name;
	}
	// 更改userInfos中的顺序，openid对应的账号放在第一个位置 
		void changeArray(UserInfo[] userInfos,String openid){
			// Swaps the first account whose openID equals openid into index 0 and moves the old
			// first account to the matched index. Example: [A, B, C] with C matching becomes [C,
			// B, A]. With no match, or an empty array, the order stays. Each element's openID must
			// be non-null.
			UserInfo userInfo=null; 
			int position=0;
			boolean flag=false;
			for (int i = 0; i <= userInfos.length-1; i++) {
				if(userInfos[i].openID.equals(openid)){
					userInfo=userInfos[i];
					position=i;
					flag=true;
					break;
				}
			}
			if(flag){
				userInfos[position]=userInfos[0];
				userInfos[0]=userInfo;
			}
		}

		/**
		 * QQ, WeChat and guest logins all show the progress dialog before the request. The shared
		 * listener closes it on success and on failure.
		 */
		private void loginQQ() {
			LogUtils.i("进入qq登录-----------------------------");
			ContextUtils.showProgressDialog(mContext, mContext.getString(ResUtils.getString(mContext, "logining_tips")));// 正在登录，请稍候
			LogUtils.i("到达第二部-----------------------------");
			ThirdAPI.getInstance().loginQQ(_loginListener);
		}
		
		private void loginWX() {
			ContextUtils.showProgressDialog(mContext, mContext.getString(ResUtils.getString(mContext, "logining_tips")));// 正在登录，请稍候
			ThirdAPI.getInstance().loginWX(_loginListener);
		}

		private void loginGuest() {
		ContextUtils.showProgressDialog(mContext, mContext.getString(ResUtils.getString(mContext, "logining_tips")));// 正在登录，请稍候
		// The guest name comes from a string resource, and the device ID comes from DataManager.
		RequestAPI.getInstance().loginGuest(mContext.getResources().getString(R.string.guest_name),DataManager.getInstance().getDeviceID(), _loginListener);
		}
		
		//检查用户是否登陆
		private void checkLogin(final UserInfo userInfo) {
		// The session is checked by userName. If the check fails, the account logs in again by
		// channel, as in loginLast. Only channels other than 0, 1 and 2 end with the error toast.
		RequestAPI.getInstance().checkLogin(userInfo.userName,new LoginListener() {
		@Override
		public void onLoginFailure(ErrorInfo errorInfo) {
			if (userInfo.channel == 0) {
				if (userInfo.deviceID.equals("")) {
					loginUser(userInfo.userName, userInfo.passWord);
				} else {
					loginGuest();
				}
			}
	
			else if (userInfo.channel == 1) {
				loginQQ();
			}
	
			else if (userInfo.channel == 2) {
				loginWX();
			}
			
			else {
				// The progress dialog is closed here although checkLogin itself shows none. The
				// channel-specific logins above show their own.
				ContextUtils.cancelProgressDialog(mContext);
				ContextUtils.showToast(mContext, errorInfo.getMessage());
				LogUtils.e(errorInfo.getMessage());
			}
		}
	
		@Override
		public void onLoginSuccess(UserInfo userInfo1) {
			// Repeats _loginListener's success handling: it saves the OpenId, closes the progress
			// dialog and shows a toast. It then forwards the result to the UIManager listener if
			// one is set.
			writOpenId( userInfo1.openID);
			ContextUtils.cancelProgressDialog(mContext);
			ContextUtils.showToast(mContext,mContext.getString(ResUtils.getString(mContext, "login_success_tips")));// 登录成功
			if (UIManager.getInstance().getLoginListener() != null) {
	            UIManager.getInstance().getLoginListener().onLoginSuccess(userInfo1);
	        }
			if (mDialog.isShowing()) {
				DialogManager.removeDialog();
	        }
		}
		});
		}
	
	/**
	 * An inner, non-static class, so its rows can call hideUsers and selectUserInfo on the
	 * enclosing view.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater _inflater;
		private List<UserInfo> _userList = new ArrayList<UserInfo>();

		public MyAdapter(Context context) {
			_inflater = LayoutInflater.from(context);
		}
		/**
		 * Copies the array into the list, so later reordering of the array does not affect the
		 * rows. A null or empty array leaves the list empty.
		 */
		public void initDataSet(UserInfo[] userInfoList) {
			_userList.clear();
			if (userInfoList != null && userInfoList.length > 0) {
				for (int i = 0; i < userInfoList.length; i++) {
					_userList.add(userInfoList[i]);
				}
			}
			notifyDataSetChanged();
		}
		/**
		 * Closes the list and makes the tapped account the one used by the quick-login button.
		 */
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
			// A newly inflated row creates and tags its holder. A recycled row leaves holder null
			// here, so the holder is taken from the row's tag below.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = _inflater.inflate(ResUtils.getLayout(mContext, "k_layout_options"), parent, false);
				holder = new ViewHolder();
				// deleteImageBtn
				holder.deleteImageBtn = (ImageButton) convertView.findViewById(ResUtils.getId(mContext, "ib_login_list_func"));
				// userNameTextView
				holder.userNameTextView = (TextView) convertView.findViewById(ResUtils.getId(mContext,"tv_login_list_item"));
				// userTypeImageView
				holder.userTypeImageView = (ImageView) convertView.findViewById(ResUtils.getId(mContext,"iv_login_list_type"));
				convertView.setTag(holder);
			}
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			final UserInfo userInfo = (UserInfo) getItem(position);
			holder.userTypeImageView.setImageResource(getResId(userInfo));
			holder.userNameTextView.setText(userInfo.getDisplayName());
			System.out.println(userInfo.getDisplayName()+"1234");
			// The account is stored in each row's tag and read back on click, so a recycled row
			// acts on the account it currently shows.
			holder.userNameTextView.setTag(userInfo);
			holder.userNameTextView.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					selectItem((UserInfo) v.getTag());
				}
			});
			holder.deleteImageBtn.setTag(userInfo);
			holder.deleteImageBtn.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					UserInfo user = (UserInfo) v.getTag();
					if (user != null)	{
						ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "delete_success_tips")));
						// The success toast is shown before the delete runs. The stored accounts
						// are then read again to refresh the list.
						DataManager.getInstance().delete(user);
						UserInfo[] userList = DataManager.getInstance().query();
						// If accounts remain, the first one returned is selected without the
						// OpenId reordering. Deleting the last account goes through
						// selectUserInfo(null) back to the main screen.
						if (userList != null && userList.length > 0) {
							initDataSet(userList);
							selectUserInfo(userList[0]);
						}else {
							selectUserInfo(null);
						}
					}
				}
			});
			return convertView;
		}
	}
	
	private class ViewHolder {
		TextView userNameTextView;
		ImageButton deleteImageBtn;
		ImageView userTypeImageView;
	}
	/**
	 * Shared by the password, guest, QQ and WeChat logins. Success saves the OpenId that
	 * changeArray later moves to the front.
	 */
	private LoginListener _loginListener = new LoginListener() {
		@Override
		public void onLoginSuccess(UserInfo userInfo) {
	
			writOpenId( userInfo.openID);
		ContextUtils.cancelProgressDialog(mContext);
		ContextUtils.showToast(mContext,
		mContext.getString(ResUtils.getString(mContext, "login_success_tips")));// 登录成功
		// The game's listener set on UIManager is optional, and the login result is forwarded only
		// when one is set.
		if (UIManager.getInstance().getLoginListener() != null) {
		UIManager.getInstance().getLoginListener().onLoginSuccess(userInfo);
		}
		if (mDialog.isShowing()) {
		DialogManager.removeDialog();
		}
		}
	
		@Override
		public void onLoginFailure(ErrorInfo errorInfo) {
		// On failure the dialog stays open on the current screen, so the user can try again.
		ContextUtils.cancelProgressDialog(mContext);
		ContextUtils.showToast(mContext, errorInfo.getMessage());
		LogUtils.e(errorInfo.getMessage());
		}
	};

}
