/*
 * Drives an SDK login flow inside one full-screen dialog whose inner container gets swapped
 * between four screens: a main chooser, an account/password form, a guest quick-start page and a
 * page for accounts already stored in DataManager. A single shared instance keeps the last
 * supplied Context and inflater in static fields, and every screen redraws the same all_Layout
 * container. backFlag records the current screen and _lastActivityType records which screen the
 * password form came from, so the back key and back button can return there. All login paths send
 * their results to one listener. On success it stores the account's openID in preferences, passes
 * the user to UIManager's listener and closes the dialog. The stored openID is later used to move
 * that account to the top of the landed list.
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

public class LoginViewEn {

    private static LoginViewEn loginView = null;
    private static Context mContext;
    private static LayoutInflater inflater;
    private LinearLayout all_Layout;
    public Dialog mDialog;
    private static Boolean isExit = false;
    private int _lastActivityType = 0;
    private int backFlag = 0;

    ImageView _userTypeImageView;
    ImageView _dropdownCheckBox;
    Button _phoneLoginbtn;
    FrameLayout _fl_phone;
    private FrameLayout _fl_qq;
    private FrameLayout _fl_weixin;
    private FrameLayout fl_weixin1;
    private Button _twitterLoginbtn;
    private Button _facebookLoginbtn;
    ListView _landedUserListView;
    TextView _userNameTextView;
    private Button weixinLoginbtn;
    //登录监听
    private LoginListener _loginListener = new LoginListener() {
        // Shared callback for password, guest and third-party logins. Failure closes the progress
        // dialog and shows the server message. Success first writes the openID so that the next
        // landed screen lists this account first, then notifies the UIManager listener, then
        // removes the dialog if it is still showing.
        @Override
        public void onLoginFailure(ErrorInfo errorInfo) {
            ContextUtils.cancelProgressDialog(mContext);
            ContextUtils.showToast(mContext, errorInfo.getMessage());
            LogUtils.e(errorInfo.getMessage());
        }

        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            writOpenId(userInfo.openID);

            ContextUtils.cancelProgressDialog(mContext);
            ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "login_success_tips")));

            if (UIManager.getInstance().getLoginListener() != null) {
                UIManager.getInstance().getLoginListener().onLoginSuccess(userInfo);
            }
            if (mDialog.isShowing()) {
                DialogManager.removeDialog();
            }
        }
    };

    /**
     * Lazily creates the one shared instance, but replaces the static context and inflater on
     * every call. Later UI work and toasts therefore use whichever Context was passed most
     * recently.
     */
    public static LoginViewEn Instance(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        if (loginView == null) {
            loginView = new LoginViewEn();
        }
        return loginView;
    }

    //显示整个SDK;
    public void ShowView() {
        // The dialog is built on the main looper so ShowView can be called from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // onCreate inflates the "showdialog" layout and captures all_Layout, the container
                // that every screen method later clears and refills.
                mDialog = new Dialog(mContext, R.style.edit_AlertDialog_style) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        requestWindowFeature(Window.FEATURE_NO_TITLE);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        super.onCreate(savedInstanceState);
                        View view = inflater.inflate(ResUtils.getLayout(mContext, "showdialog"), null);
                        all_Layout = (LinearLayout) view.findViewById(R.id.alllayout);
                        setContentView(view);

                        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                };
                // Not cancelable, so touches outside the dialog and default back handling do not
                // dismiss it. Back is handled only by the key listener below.
                mDialog.setCancelable(false);
                //显示
                mDialog.show();
                // show() has already run onCreate, so all_Layout is set before the screen
                // initialisers below use it. Calling them before show() would pass a null
                // container.
                DialogManager.addDialog(mDialog);

                // With no stored accounts the main chooser is shown. With one or more, the landed
                // screen is shown with the preferred account preselected.
                if (DataManager.getInstance().queryCount() <= 0) {
                    //初始化御界面
                    initMainView(all_Layout);
                } else {
                    //初始化登陆页面
                    initLandedView(all_Layout);
                }

                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Acts only on key release, so one back press triggers one action.
                        // backFlag 0 (main) or 2 (landed) goes through the double-press exit. 1
                        // (password form) returns to the screen named by _lastActivityType. 3
                        // (quick) returns to main. Returning false leaves the event unconsumed.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            if (backFlag == 0 || backFlag == 2) {
                                exitBy2Click();
                            } else if (backFlag == 1) {
                                if (_lastActivityType == 1) {
                                    initMainView(all_Layout);
                                } else if (_lastActivityType == 2) {
                                    initLandedView(all_Layout);
                                }
                            } else if (backFlag == 3) {
                                initMainView(all_Layout);
                            }
                        }
                        return false;
                    }
                });

            }

        });

    }

    //主界面
    private void initMainView(LinearLayout linearLayout) {
        // Builds the first-run chooser, with buttons to the password form and the quick guest page
        // plus third-party buttons. It resets _lastActivityType to 0, and both navigation buttons
        // set it to 1 so back from the next screen leads here.
        backFlag = 0;

        View viewDialog = inflater.inflate(ResUtils.getLayout(mContext, "k_activity_login_main_e"), null);
        _lastActivityType = 0;
        Button btn_main_login = (Button) viewDialog.findViewById(R.id.btn_main_login);
        btn_main_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _lastActivityType = 1;
                initLoginView(all_Layout);
            }
        });


        Button btn_main_quick = (Button) viewDialog.findViewById(R.id.btn_main_quick);
        btn_main_quick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _lastActivityType = 1;
                initQuickView(all_Layout);
            }
        });

        //第三方登录
        FrameLayout layout = (FrameLayout) viewDialog.findViewById(R.id.fl_main_weibo);
        // These locals shadow the _fl_weixin and _fl_qq fields, so the landed screen's references
        // are not changed here.
        FrameLayout _fl_weixin = (FrameLayout) viewDialog.findViewById(R.id.fl_main_weixin);
        FrameLayout _fl_qq = (FrameLayout) viewDialog.findViewById(R.id.fl_main_qq);
        FrameLayout _fl_fb = (FrameLayout) viewDialog.findViewById(R.id.fl_main_fb);
        Button _qqLoginbtn = (Button) viewDialog.findViewById(R.id.btn_main_qq);
        Button button = (Button) viewDialog.findViewById(R.id.btn_main_weibo);
        Button _wechatLoginbtn = (Button) viewDialog.findViewById(R.id.btn_main_weixin);
        Button _fbLoginbtn = (Button) viewDialog.findViewById(R.id.btn_main_fb);
        // Builds the provider list: "wechat" only when the WeChat app is detected, then always
        // "twitter" and "FaceBook". The list therefore holds two or three entries, and fl_huo ends
        // up visible.
        List<String> ps = new ArrayList<String>();
        if (Utils.isWeixinAvilible(mContext)) {
            ps.add("wechat");
        }
        ps.add("twitter");
        ps.add("FaceBook");

        if (ps.size() > 0) {
            viewDialog.findViewById(ResUtils.getId(mContext, "fl_huo")).setVisibility(View.VISIBLE);
        } else {
            viewDialog.findViewById(ResUtils.getId(mContext, "fl_huo")).setVisibility(View.GONE);
        }

        if (ps != null && ps.size() > 0) {

            for (String p : ps) {
                if (p.equals("SinaWeibo")) {

                }
                if (p.equals("wechat")) {
                    _wechatLoginbtn.setVisibility(View.VISIBLE);
                    // Weight 1 with zero margins lets each shown provider frame take an equal
                    // share of the row. The last setLayoutParams call puts back the original
                    // params object with those changes, replacing the temporary WRAP_CONTENT
                    // params.
                    LinearLayout.LayoutParams paramweixin = (LinearLayout.LayoutParams) _fl_weixin.getLayoutParams();
                    paramweixin.weight = 1;
                    paramweixin.setMargins(0, 0, 0, 0);
                    _fl_weixin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    _fl_weixin.setLayoutParams(paramweixin);
                }
                if (p.equals("FaceBook")) {
                    _fbLoginbtn.setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams paramfb = (LinearLayout.LayoutParams) _fl_fb.getLayoutParams();
                    paramfb.weight = 1;
                    paramfb.setMargins(0, 0, 0, 0);
                    _fl_fb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    _fl_fb.setLayoutParams(paramfb);
                }

                if (p.equals("twitter")) {
                    // The "twitter" entry turns on the button with id btn_main_qq inside
                    // fl_main_qq, and that button's click runs loginTW.
                    _qqLoginbtn.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams paramqq = (LinearLayout.LayoutParams) _fl_qq.getLayoutParams();
                    paramqq.weight = 1;
                    paramqq.setMargins(0, 0, 0, 0);
                    _fl_qq.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    _fl_qq.setLayoutParams(paramqq);
                }

            }
        }
        _qqLoginbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginTW();
            }
        });
        _fbLoginbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFB();
            }
        });
        _wechatLoginbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWX();
            }
        });
        // Clearing the container before adding keeps only one screen in the dialog at a time.
        linearLayout.removeAllViews();
        linearLayout.addView(viewDialog);
    }


    //登录界面
    public void initLoginView(LinearLayout linearLayout) {
        // Builds the username/password form. backFlag 1 tells the back key to return according to
        // _lastActivityType (1 main, 2 landed). If _lastActivityType is 0, the back button here
        // does nothing.
        backFlag = 1;

        View viewDialog = inflater.inflate(ResUtils.getLayout(mContext, "k_activity_login_login_e"), null);
        // These final locals shadow the _userNameTextView field, so the landed screen's
        // selected-user label is left alone.
        final EditText _userNameTextView = (EditText) viewDialog.findViewById(R.id.edt_login_username);
        final EditText _passWordTextView = (EditText) viewDialog.findViewById(R.id.edt_login_password);

        //返回
        viewDialog.findViewById(R.id.btn_login_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_lastActivityType == 1) {
                    initMainView(all_Layout);
                } else if (_lastActivityType == 2) {
                    initLandedView(all_Layout);
                }
            }
        });

        //注册
        viewDialog.findViewById(R.id.btn_login_register).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Register and change-password open separate views through their own
                // Instance/ShowView calls while this dialog stays open.
                RegisterViewEn registerViewEn = RegisterViewEn.Instance(mContext);
                registerViewEn.ShowView();
            }
        });

        //修改密码
        viewDialog.findViewById(R.id.btn_login_change_password).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeViewEn changeViewEn = ChangeViewEn.Instance(mContext);
                changeViewEn.ShowView();
            }
        });

        //登录
        viewDialog.findViewById(R.id.btn_login_login).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager;
                // 隐藏输入法
                View focusView = ((Activity) mContext).getCurrentFocus();

                // The cast assumes mContext is an Activity. The soft keyboard is hidden only when
                // a view holds focus.
                if (focusView != null) {
                    inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }

                String username = _userNameTextView.getText().toString();
                String password = _passWordTextView.getText().toString();
                loginUser(username, password);
            }
        });

        linearLayout.removeAllViews();
        linearLayout.addView(viewDialog);
    }

    //登录后选择显示用户
    private void selectUserInfo(UserInfo userInfo) {
        // The chosen UserInfo is stored as the label's tag, and the landed login button reads it
        // back from there. It is also stored in DataManager.userInfo. A null user means no account
        // is left, so the main chooser is shown instead.
        if (userInfo != null) {
            _userNameTextView.setTag(userInfo);
            _userNameTextView.setText(userInfo.getDisplayName());
            _userTypeImageView.setImageResource(getResId(userInfo));
            DataManager.getInstance();
            DataManager.userInfo = userInfo;
        } else {
            initMainView(all_Layout);
        }
    }

    //显示用户头像
    private int getResId(UserInfo userInfo) {

        // Chooses a list or label icon from the account channel. Channel 0 uses the guest icon
        // when isGuest() is true and the default icon otherwise. Values 1, 2, 7, 10 and 11 map to
        // named drawables, and any other value returns 0.
        switch (userInfo.channel) {
            case 0:
                return userInfo.isGuest() ? ResUtils.getDrawable(mContext, "k_ic_guest") : ResUtils.getDrawable(mContext, "k_ic_default");
            case 1:
                return ResUtils.getDrawable(mContext, "k_ic_qq");
            case 2:
                return ResUtils.getDrawable(mContext, "k_ic_wechat");
            case 7:
                return ResUtils.getDrawable(mContext, "k_ic_weibo");
            case 10:
                return ResUtils.getDrawable(mContext, "k_ic_facebook");
            case 11:
                return ResUtils.getDrawable(mContext, "k_ic_twitter");
        }
        return 0;
    }

    //登陆页面
    public void initLandedView(LinearLayout linearLayout) {
        // Builds the screen for stored accounts, with backFlag 2 so back leads to the double-press
        // exit. The label, type icon, dropdown and list become fields because selectUserInfo,
        // hideUsers and the adapter update them later.
        backFlag = 2;

        View viewDialog = inflater.inflate(ResUtils.getLayout(mContext, "k_activity_login_landed_e"), null);
        _userNameTextView = (TextView) viewDialog.findViewById(R.id.tv_login_landed_username);
        _userTypeImageView = (ImageView) viewDialog.findViewById(R.id.im_login_landed_usertype);
        _dropdownCheckBox = (ImageView) viewDialog.findViewById(R.id.cb_login_landed_dropdown);
        _landedUserListView = (ListView) viewDialog.findViewById(R.id.lv_login_landed_userlist);

        //取出数据
        UserInfo[] userInfoArray = DataManager.getInstance().query();
        // changeArray moves the account whose openID was last saved to index 0 before selecting
        // it. For example, stored [A, B, C] with C's openID saved becomes [C, B, A], and C is
        // preselected.
        if (userInfoArray != null && userInfoArray.length > 0) {
            changeArray(userInfoArray, getOpenId());
            selectUserInfo(userInfoArray[0]);
        }

        //手机账号登陆
        viewDialog.findViewById(R.id.btn_landed_phone).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _lastActivityType = 2;
                initLoginView(all_Layout);
            }
        });

        //第三方登陆
        _fl_weixin = (FrameLayout) viewDialog.findViewById(ResUtils.getId(mContext, "fl_landed_weixin"));
        // In this layout, "FaceBook" turns on btn_landed_weixin inside fl_landed_weixin, "twitter"
        // turns on btn_landed_qq inside fl_landed_qq, and "wechat" uses the separate
        // fl_landed_weixin1 frame.
        fl_weixin1 = (FrameLayout) viewDialog.findViewById(ResUtils.getId(mContext, "fl_landed_weixin1"));
        _fl_qq = (FrameLayout) viewDialog.findViewById(ResUtils.getId(mContext, "fl_landed_qq"));
        _fl_phone = (FrameLayout) viewDialog.findViewById(R.id.fl_landed_phone);
        _twitterLoginbtn = (Button) viewDialog.findViewById(ResUtils.getId(mContext, "btn_landed_qq"));
        _facebookLoginbtn = (Button) viewDialog.findViewById(ResUtils.getId(mContext, "btn_landed_weixin"));
        _phoneLoginbtn = (Button) viewDialog.findViewById(R.id.btn_landed_phone);
        weixinLoginbtn = (Button) viewDialog.findViewById(ResUtils.getId(mContext, "btn_landed_weixin1"));

        // The phone button frame gets the same equal-weight, zero-margin params as the provider
        // frames so it shares the row evenly with them.
        _phoneLoginbtn.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams phone = (LinearLayout.LayoutParams) _fl_phone.getLayoutParams();
        phone.weight = 1;
        phone.setMargins(0, 0, 0, 0);
        _fl_phone.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        _fl_phone.setLayoutParams(phone);
        List<String> ps = new ArrayList<String>();
        if (Utils.isWeixinAvilible(mContext)) {
            ps.add("wechat");
        }
        ps.add("twitter");
        ps.add("FaceBook");

        if (ps.size() > 0) {
            viewDialog.findViewById(ResUtils.getId(mContext, "fl_huo1")).setVisibility(View.VISIBLE);
        } else {
            viewDialog.findViewById(ResUtils.getId(mContext, "fl_huo1")).setVisibility(View.GONE);
        }
        if (ps != null) {

            for (String p : ps) {

                if (p.equals("wechat")) {
                    weixinLoginbtn.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams weiXin = (LinearLayout.LayoutParams) fl_weixin1.getLayoutParams();
                    weiXin.weight = 1;
                    weiXin.setMargins(0, 0, 0, 0);
                    fl_weixin1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    fl_weixin1.setLayoutParams(weiXin);
                }
                if (p.equals("FaceBook")) {
                    _facebookLoginbtn.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams paramweixin = (LinearLayout.LayoutParams) _fl_weixin.getLayoutParams();
                    paramweixin.weight = 1;
                    paramweixin.setMargins(0, 0, 0, 0);
                    _fl_weixin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    _fl_weixin.setLayoutParams(paramweixin);
                }

                if (p.equals("twitter")) {
                    _twitterLoginbtn.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams paramqq = (LinearLayout.LayoutParams) _fl_qq.getLayoutParams();
                    paramqq.weight = 1;
                    paramqq.setMargins(0, 0, 0, 0);
                    _fl_qq.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    _fl_qq.setLayoutParams(paramqq);
                }
            }
        }

        _twitterLoginbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i("点击qq登录-----------------------------------------------------");
                loginTW();
            }
        });
        _facebookLoginbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFB();
            }
        });
        weixinLoginbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWX();
            }
        });

        //下拉列表
        _dropdownCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dropdown tag tracks its state: null or 1 means closed and 2 means open.
                // Opening re-queries DataManager and reorders the results by saved openID. If
                // nothing is stored, the list and tag stay closed.
                if (_dropdownCheckBox.getTag() == null || _dropdownCheckBox.getTag().equals(1)) {
                    UserInfo[] userInfoList = DataManager.getInstance().query();
                    changeArray(userInfoList, getOpenId());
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

        //登陆
        viewDialog.findViewById(R.id.btn_landed_login).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is collapsed first, then the account currently tagged on the label is
                // logged in. A null tag makes loginLast do nothing.
                hideUsers();
                loginLast((UserInfo) _userNameTextView.getTag());
            }
        });

        linearLayout.removeAllViews();
        linearLayout.addView(viewDialog);
    }

    /**
     * Removing the adapter empties the list, and the tag goes back to 1 so the next dropdown click
     * opens it again.
     */
    private void hideUsers() {
        _landedUserListView.setAdapter(null);
        _dropdownCheckBox.setBackgroundResource(R.drawable.k_ic02);
        _dropdownCheckBox.setTag(1);
    }

    private void showUsers(UserInfo[] userInfoList) {
        // A fresh adapter is built on each open, so the list always reflects the latest query.
        MyAdapter myAdapter = new MyAdapter(mContext);
        myAdapter.initDataSet(userInfoList);
        _landedUserListView.setAdapter(myAdapter);
    }

    // 点击登录
    private void loginLast(UserInfo userInfo) {
        // Compares the current time in whole seconds with the stored timestamp. For example,
        // timestamp 1000 and now 1001 fails the check-login step and starts a fresh login by
        // channel, while now 1000 or earlier asks the server through checkLogin. In the
        // fresh-login branch only channels 0, 10 and 11 act.
        if (userInfo != null) {
            int currenTime = (int) (System.currentTimeMillis() / 1000);
            Log.i("xyz--login", "currentTime: " + currenTime + "    lastTime" + userInfo.timestamp);

            if (currenTime > userInfo.timestamp) {
                if (userInfo.channel == 0) {
                    // For channel 0, an empty deviceID means a password account, so the stored
                    // credentials are replayed. A non-empty deviceID means a guest account, which
                    // logs in with this device's ID.
                    if (userInfo.deviceID.equals("")) {
                        loginUser(userInfo.userName, userInfo.passWord);
                    } else {
                        loginGuest();
                    }
                }
                if (userInfo.channel == 10) {
                    loginFB();
                }
                if (userInfo.channel == 11) {
                    loginTW();
                }
            } else {
                // 去请求
                checkLogin(userInfo);
            }
        }
    }

    //用户登录
    private void loginUser(String username, String password) {
        // Empty username is checked before empty password, so a form with both empty shows only
        // the username message. The progress dialog is shown only when a request is actually sent.
        if (Utils.isNullOrEmpty(username)) {
            ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "username_null_tips")));
        } else if (Utils.isNullOrEmpty(password)) {
            ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "password_null_tips")));
        } else {
            //发起登录请求
            ContextUtils.showProgressDialog(mContext, mContext.getString(ResUtils.getString(mContext, "logining_tips")));
            RequestAPI.getInstance().loginUser(username, password, _loginListener);
        }
    }

    //快速游戏界面
    private void initQuickView(LinearLayout linearLayout) {
        // Builds the guest quick-start page, with backFlag 3 so the back key returns to the main
        // chooser.
        backFlag = 3;

        View viewDialog = inflater.inflate(ResUtils.getLayout(mContext, "k_activity_login_quick"), null);

        //展示一行字
        SharedPreferences sp = mContext.getSharedPreferences("quicklogininfo", Context.MODE_PRIVATE);
        // Replaces the layout's default description only when a non-empty "info" string is saved
        // under the "quicklogininfo" preferences.
        String info = sp.getString("info", "");
        if (!info.equals("")) {
            TextView tv_shuoming = (TextView) viewDialog.findViewById(ResUtils.getId(mContext, "tv_quickgame_shuoming"));
            tv_shuoming.setText(info);
        }

        //返回
        viewDialog.findViewById(ResUtils.getId(mContext, "btn_quick_back")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                initMainView(all_Layout);
            }
        });

        //快速开始
        viewDialog.findViewById(ResUtils.getId(mContext, "btn_quick_login")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loginGuest();
            }
        });

        linearLayout.removeAllViews();
        linearLayout.addView(viewDialog);
    }

    //快速登录
    private void loginGuest() {
        // Guest login sends the localized guest_name string and the device ID from DataManager,
        // with results going to the shared listener.
        ContextUtils.showProgressDialog(mContext, mContext.getString(ResUtils.getString(mContext, "logining_tips")));
        RequestAPI.getInstance().loginGuest(mContext.getResources().getString(R.string.guest_name), DataManager.getInstance().getDeviceID(), _loginListener);
    }

    //两次点击退出
    private void exitBy2Click() {
        // The first press sets isExit and starts a 2000 ms timer that clears it again. A second
        // press inside that window removes the dialog and calls GameAPI exit. isExit is static, so
        // the window is shared across instances.
        if (!isExit) {
            isExit = true;
            Toast.makeText(mContext, ResUtils.getString(mContext, "secondclickexit"), Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            // 清除
            DialogManager.removeDialog();
            // 调用退出
            GameAPI.getInstance().exit(null);
        }
    }

    /**
     * 将根据openid更改列表顺序所得到的openid写入
     */
    void writOpenId(String openid) {
        // commit writes synchronously. This value is what getOpenId returns when later lists are
        // reordered.
        SharedPreferences pref = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("OpenId", openid);
        editor.commit();
    }

    /**
     * 取出openid
     */
    String getOpenId() {
        // Returns an empty string when no openID has been saved yet.
        SharedPreferences pref = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        String name = pref.getString("OpenId", "");
        return name;
    }

    /**
     * 点击谁谁谁的账号，将刷新过后的所在位置设置在第一个
     */
    void changeArray(UserInfo[] userInfos, String openid) {
        // Swaps the first element whose openID equals the argument with index 0, in place. With no
        // match, or an empty array, the order is unchanged.
        UserInfo userInfo = null;
        int position = 0;
        boolean flag = false;
        for (int i = 0; i <= userInfos.length - 1; i++) {
            if (userInfos[i].openID.equals(openid)) {
                userInfo = userInfos[i];
                position = i;
                flag = true;
                break;
            }
        }
        if (flag) {
            userInfos[position] = userInfos[0];
            userInfos[0] = userInfo;
        }
    }

    //twitter登录
    private void loginTW() {
        // Shows the progress dialog before the third-party call so the shared listener's
        // cancelProgressDialog has something to close.
        LogUtils.i("进入twitter登录-----------------------------");
        ContextUtils.showProgressDialog(mContext, mContext.getString(ResUtils.getString(mContext, "logining_tips")));
        LogUtils.i("到达第二部-----------------------------");
        ThirdAPI.getInstance().loginTW(_loginListener);
    }

    //Facebook登录
    private void loginFB() {
        //发起登录请求
        ContextUtils.showProgressDialog(mContext, mContext.getString(ResUtils.getString(mContext, "logining_tips")));
        // Facebook login goes through ThirdAPI with the same shared listener, so success handling
        // matches the other paths.
        ThirdAPI.getInstance().loginFB(_loginListener);
    }

    //微信登录
    private void loginWX() {
        //发起登录请求
        ContextUtils.showProgressDialog(mContext, mContext.getString(ResUtils.getString(mContext, "logining_tips")));
        // WeChat login follows the same pattern as loginFB and loginTW, using the shared listener.
        ThirdAPI.getInstance().loginWX(_loginListener);
    }

    // checkLogin
    private void checkLogin(final UserInfo userInfo) {
        // Asks the server to validate the stored session by username. A failure is not final:
        // channel 0, 10 and 11 accounts fall back to a full login by the same rules as loginLast.
        // Only other channels show the error. Success repeats the shared listener's steps.
        RequestAPI.getInstance().checkLogin(userInfo.userName, new LoginListener() {
            @Override
            public void onLoginFailure(ErrorInfo errorInfo) {

                if (userInfo.channel == 0) {
                    if (userInfo.deviceID.equals("")) {
                        loginUser(userInfo.userName, userInfo.passWord);
                    } else {
                        loginGuest();
                    }
                } else if (userInfo.channel == 10) {
                    loginFB();
                } else if (userInfo.channel == 11) {
                    loginTW();
                } else {
                    ContextUtils.cancelProgressDialog(mContext);
                    ContextUtils.showToast(mContext, errorInfo.getMessage());
                    LogUtils.e(errorInfo.getMessage());
                }
            }

            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                writOpenId(userInfo.openID);

                ContextUtils.cancelProgressDialog(mContext);
                ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "login_success_tips")));

                if (UIManager.getInstance().getLoginListener() != null) {
                    UIManager.getInstance().getLoginListener().onLoginSuccess(userInfo);
                }
                if (mDialog.isShowing()) {
                    DialogManager.removeDialog();
                }
            }
        });
    }

    /**
     * Caches a list row's child views so getView does not look them up again on recycled rows.
     */
    private class ViewHolder {
        TextView userNameTextView;
        ImageView userTypeImageView;
        ImageButton deleteImageBtn;
    }

    /**
     * Backs the dropdown list of stored accounts. A row click selects that account and collapses
     * the list. The delete button removes the account from DataManager and refreshes both the list
     * and the selection.
     */
    class MyAdapter extends BaseAdapter {
        private List<UserInfo> _userList = new ArrayList<UserInfo>();
        private LayoutInflater _inflater;

        public MyAdapter(Context context) {
            _inflater = LayoutInflater.from(context);
        }

        /**
         * Copies the array into the adapter's own list, so later reordering of the caller's array
         * does not affect the rows. Null or empty input gives an empty list.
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
         * Collapses the list before updating the label, so the selection shows on a closed
         * dropdown.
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
            ViewHolder holder = null;

            if (convertView == null) {
                // A new row is inflated and its holder stored as the view tag. Recycled rows skip
                // this and take the holder from the tag below.
                convertView = _inflater.inflate(ResUtils.getLayout(mContext, "k_layout_options"), parent, false);
                holder = new ViewHolder();
                holder.deleteImageBtn = (ImageButton) convertView.findViewById(ResUtils.getId(mContext, "ib_login_list_func"));
                holder.userNameTextView = (TextView) convertView.findViewById(ResUtils.getId(mContext, "tv_login_list_item"));
                holder.userTypeImageView = (ImageView) convertView.findViewById(ResUtils.getId(mContext, "iv_login_list_type"));
                convertView.setTag(holder);
            }

            if (holder == null) {
                holder = (ViewHolder) convertView.getTag();
            }

            UserInfo userInfo = (UserInfo) getItem(position);
            holder.userTypeImageView.setImageResource(getResId(userInfo));
            holder.userNameTextView.setText(userInfo.getDisplayName());
            // The UserInfo is tagged on both clickable views so each click handler reads the
            // account for its own row, even after the row is recycled.
            holder.userNameTextView.setTag(userInfo);
            holder.userNameTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectItem((UserInfo) view.getTag());
                }
            });

            holder.deleteImageBtn.setTag(userInfo);
            holder.deleteImageBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserInfo userInfo = (UserInfo) view.getTag();
                    if (userInfo != null) {
                        ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "delete_success_tips")));
                        // After deleting, the list is re-queried. If accounts remain, the list is
                        // refreshed and the first one is selected. If none remain,
                        // selectUserInfo(null) switches the dialog back to the main chooser.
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

}
