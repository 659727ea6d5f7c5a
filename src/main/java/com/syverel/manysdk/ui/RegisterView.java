/*
 * Shows a non-cancelable registration dialog and swaps forms inside it, with the email form shown
 * first and a phone form that also sends a verification code. A single shared instance holds the
 * context and inflater from the latest Instance call. The widget fields are reassigned each time a
 * form is built, so click listeners read whichever form was inflated last. Valid input goes to
 * verif or register, which call RequestAPI and report back through progress dialogs and toasts. A
 * successful registration is passed to the login listener and closes every dialog known to
 * DialogManager.
 */
package com.syverel.manysdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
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
import android.widget.TextView;

import com.syverel.manysdk.R;
import com.syverel.manysdk.listener.RegisterListener;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.request.RequestAPI;
import com.syverel.manysdk.utils.ContextUtils;
import com.syverel.manysdk.utils.ResUtils;
import com.syverel.manysdk.utils.Utils;

import java.util.Map;

/**
 * Widgets and the countdown timer are instance fields so the listeners created in the init methods
 * can read them after the form has been built.
 */
public class RegisterView {

    /**
     * Static, so each Instance call replaces it for the one shared object; all resources, toasts
     * and the Activity cast use it.
     */
    private static Context mContext = null;
    private static RegisterView registerView = null;

    private static LayoutInflater inflater;

    private EditText _userNameTextView;
    private EditText _passWordTextView;
    private EditText _verifCodeTextView;
    private TextView _agreementText;
    private CheckBox _agreementCheckbox;
    private Button _verifButton;

    /**
     * Created by the phone form only; verif starts it to lock the code button for sixty seconds.
     */
    private CountDownTimer _countDownTimer;

    /**
     * Container whose children are swapped between the email and phone forms; assigned inside the
     * dialog's onCreate.
     */
    private LinearLayout all_Layout;

    /**
     * Public handle to the dialog most recently built by ShowView; a fresh Dialog replaces it on
     * every call.
     */
    public Dialog mDialog;

    /**
     * The object is created once, but the context and inflater are overwritten on every call, so
     * callers must pass the context the dialog should attach to.
     */
    public static RegisterView Instance(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        if (registerView == null) {
            registerView = new RegisterView();
        }
        return registerView;
    }

    public void ShowView() {

        // Posting to the main looper lets callers on any thread use ShowView, because the dialog
        // and its views must be built on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mDialog = new Dialog(mContext , R.style.edit_AlertDialog_style) {

                    protected void onCreate(Bundle savedInstanceState) {
                        // The title feature has to be requested before any content is set, which
                        // is why it comes ahead of super.onCreate and setContentView.
                        requestWindowFeature(Window.FEATURE_NO_TITLE);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        super.onCreate(savedInstanceState);


                        View view = inflater.inflate(ResUtils.getLayout(mContext, "showdialog"), null);

                        all_Layout = (LinearLayout) view.findViewById(R.id.alllayout);

                        setContentView(view);
                        // The window sizes to its content in both directions.
                        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                };

                // With cancelable off, the back key does not dismiss the dialog by itself; the key
                // listener below closes it through DialogManager instead.
                mDialog.setCancelable(false);
                mDialog.show();
                // Registered with DialogManager, because the removeDialog and removeAll calls in
                // this class are its only ways of closing the dialog.
                DialogManager.addDialog(mDialog);
                // Must follow show(): Dialog.onCreate, which assigns all_Layout, runs during the
                // first show, so calling this earlier would pass a null layout.
                initEmailView(all_Layout);

                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Acting only on ACTION_UP means one back press removes one dialog
                            // instead of two, since the key also fires ACTION_DOWN. Returning
                            // false leaves the event unconsumed.
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                DialogManager.removeDialog();
                            }
                        }
                        return false;
                    }
                });
            }
        });
    }


    // 手机注册页面初始化
    private void initPhoneView(LinearLayout layout) {

        // Builds the phone form, rebinding every shared widget field including the code field and
        // button. The form's listeners then replace the contents of the container passed in.
        View view = inflater.inflate(ResUtils.getLayout(mContext, "k_activity_register_phone"), null);

        _userNameTextView = (EditText) view.findViewById(ResUtils.getId(mContext, "edt_reg_phone_username"));
        _passWordTextView = (EditText) view.findViewById(ResUtils.getId(mContext, "edt_reg_phone_password"));
        _verifCodeTextView = (EditText) view.findViewById(ResUtils.getId(mContext, "edt_reg_phone_verifcode"));
        _verifButton = (Button) view.findViewById(ResUtils.getId(mContext, "btn_reg_phone_verification"));
        _agreementCheckbox = (CheckBox) view.findViewById(ResUtils.getId(mContext, "cb_reg_phone_agreement"));
        _agreementText = (TextView) view.findViewById(ResUtils.getId(mContext , "tv_reg_phone_useragreement"));

        // setFlags replaces all paint flags with the underline flag alone rather than adding to
        // the existing ones.
        _agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        _agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AgreementView agreementView = AgreementView.Instance(mContext);
                agreementView.ShowView();
            }
        });

        // 返回按钮
        view.findViewById(ResUtils.getId(mContext, "btn_reg_phone_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DialogManager.removeDialog();
            }
        });

        // 邮箱注册点击事件
        view.findViewById(ResUtils.getId(mContext, "tv_reg_email")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initEmailView(all_Layout);
            }
        });

        // 获取验证码倒计时
        _countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (_verifButton != null) {
                    _verifButton.setText(millisUntilFinished / 1000 + mContext.getString(ResUtils.getString(mContext, "get_validation")));
                    _verifButton.setEnabled(false);
                }
            }
            public void onFinish() {
                if (_verifButton != null) {
                    _verifButton.setText(mContext.getString(ResUtils.getString(mContext, "get_verification")));
                    _verifButton.setEnabled(true);
                }
            }
        };

        // 显示/隐藏 密码
        CheckBox showPwdCheckBox = (CheckBox) view.findViewById(ResUtils.getId(mContext, "cb_phone_pwd"));
        showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Checked shows the password as plain text; unchecked masks it again.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    _passWordTextView.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    _passWordTextView
                            .setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // 点击发送验证码button
        _verifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes mContext is an Activity; any other Context makes this cast throw. The
                // keyboard is hidden only if some view holds focus.
                View view = ((Activity)mContext).getCurrentFocus();
                if (view != null){
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                String username = _userNameTextView.getText().toString();
                // Only the phone format is checked before sending; password, code and agreement
                // are validated later at registration.
                if (!Utils.isPhoneNumber(username)) {
                    //手机号码不正确，请重新输入
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "phone_format_wrong_tips")));
                } else {
                    verif(username);
                }
            }
        });

        // 开始注册button
        view.findViewById(ResUtils.getId(mContext, "btn_reg_phone_register")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View view = ((Activity)mContext).getCurrentFocus();
                if (view != null){
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                String username = _userNameTextView.getText().toString();
                String password = _passWordTextView.getText().toString();
                String verifcode = _verifCodeTextView.getText().toString();

                // Checks run in order and stop at the first failure, so at most one toast appears
                // and register is reached only when all four pass.
                if (!Utils.isPhoneNumber(username)) {
                    //手机号码不正确，请重新输入
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "phone_format_wrong_tips")));
                } else if (!Utils.isPassword(password)){
                    // 密码格式有误
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "password_format_wrong_tips")));
                } else if (!Utils.isVerificationCode(verifcode)){
                    // 验证码格式有误，请重新输入
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "verifcode_format_wrong_tips")));
                } else if (!_agreementCheckbox.isChecked()){
                    //还未阅读并同意《用户协议》，请勾选
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "agreement_check_tips")));
                } else {
                    register(username, password, verifcode);
                }
            }
        });

        // Clearing first keeps exactly one form in the container when switching between the phone
        // and email layouts.
        layout.removeAllViews();
        layout.addView(view);
    }

    private  void initEmailView(LinearLayout layout) {
        // Builds the email form with the same structure as the phone form but with no code field,
        // button or timer, so those fields are not rebound here.
        View view = inflater.inflate(ResUtils.getLayout(mContext, "k_activity_register_email"), null);

        _userNameTextView = (EditText) view.findViewById(ResUtils.getId(mContext, "edt_reg_email_username"));
        _passWordTextView = (EditText) view.findViewById(ResUtils.getId(mContext, "edt_reg_email_password"));
        _agreementCheckbox = (CheckBox) view.findViewById(ResUtils.getId(mContext, "cb_reg_email_agreement"));
        _agreementText = (TextView) view.findViewById(ResUtils.getId(mContext , "tv_reg_email_useragreement"));

        // As on the phone form, this overwrites the paint flags with the underline flag only.
        _agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        _agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AgreementView agreementView = AgreementView.Instance(mContext);
                agreementView.ShowView();
            }
        });

        // 返回按钮
        view.findViewById(ResUtils.getId(mContext, "btn_reg_email_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.removeDialog();
            }
        });

        // 显示/隐藏 密码
        CheckBox showPwdCheckBox = (CheckBox) view.findViewById(ResUtils.getId(mContext, "cb_email_pwd"));
        showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    _passWordTextView.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    _passWordTextView
                            .setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // 开始注册button
        view.findViewById(ResUtils.getId(mContext, "btn_reg_email_register")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same Activity-cast precondition as the phone form before hiding the keyboard.
                View view = ((Activity)mContext).getCurrentFocus();
                if (view != null){
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                String username = _userNameTextView.getText().toString();
                String password = _passWordTextView.getText().toString();
                // Email address, password and agreement are checked in that order; the first
                // failure shows its toast and stops.
                if (!Utils.isEmailAddress(username)) {
                    //邮箱地址不正确，请重新输入
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "email_format_wrong_tips")));
                } else if (!Utils.isPassword(password)){
                    // 密码格式有误
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "password_format_wrong_tips")));
                } else if (!_agreementCheckbox.isChecked()){
                    //还未阅读并同意《用户协议》，请勾选
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "agreement_check_tips")));
                } else {
                    // Email registration has no verification code, so null goes to registerUser in
                    // its place.
                    register(username, password, null);
                }
            }
        });

        layout.removeAllViews();
        layout.addView(view);
    }

    // 发送验证码
    private void verif(String phone) {

        // 正在发送验证码
        ContextUtils.showProgressDialog(mContext, mContext.getString(ResUtils.getString(mContext, "sending_verifcode_tips")));
        RequestAPI.getInstance().sendVerify(phone, new RequestListener() {
            @Override
            public void onFailure(ErrorInfo errorInfo) {
                ContextUtils.cancelProgressDialog(mContext);
                ContextUtils.showToast(mContext, errorInfo.getMessage());
            }

            @Override
            public void onSuccess(Map<String, Object> mapResult) {
                ContextUtils.cancelProgressDialog(mContext);

            }
        });

        // The timer starts at once, not on success, so the button stays locked for the full sixty
        // seconds even when the request fails. _countDownTimer is set only by the phone form.
        _countDownTimer.start();
    }

    // 注册
    private void register(String username, String password, String verifcode){

        // Shared by both forms; the phone form passes its code and the email form passes null.
        ContextUtils.showProgressDialog(mContext, mContext.getString(ResUtils.getString(mContext, "registering")));
        RequestAPI.getInstance().registerUser(username, password, verifcode, new RegisterListener() {
            @Override
            public void onRegisterFailure(ErrorInfo errorInfo) {
                // Every failure path cancels the progress dialog before the toast, so the spinner
                // never outlives the request.
                ContextUtils.cancelProgressDialog(mContext);
                //注册失败
                ContextUtils.showToast(mContext, errorInfo.getMessage().replace("username", "该用户"));
            }

            @Override
            public void onRegisterSuccess(UserInfo userInfo) {
                ContextUtils.cancelProgressDialog(mContext);
                //注册成功
                ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "register_success_tips")));
                // The listener is notified and all dialogs are removed only when a login listener
                // is set. Without one, only the success toast appears and the registration dialog
                // stays open.
                if (UIManager.getInstance().getLoginListener() != null) {
                    UIManager.getInstance().getLoginListener().onLoginSuccess(userInfo);
                   DialogManager.removeAll();
                }
            }
        });
    }
}
