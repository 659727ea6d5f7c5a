/*
 * Builds the sign-up dialog as one shared object: ShowView opens a full-screen dialog, and the
 * email form fills it first, while the phone form, when built, can switch back to the email form.
 * Each form builder inflates its layout, stores its widgets in the shared fields and wires its
 * buttons. Its listeners then feed verif (sends a code and runs a 60-second button countdown) or
 * register. A successful registration is handed to the login listener held by UIManager, and then
 * every dialog is closed through DialogManager.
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
 * 注册界面
 *
 */
public class RegisterViewEn {
    /**
     * Static and replaced on every Instance call, so the context of the most recent caller is used
     * by all later dialogs, toasts and callbacks. The keyboard-hiding code casts it to Activity,
     * so callers must pass an Activity.
     */
    private static Context mContext;
    private static LayoutInflater inflater;
    /**
     * These widget fields are reassigned by whichever form builder ran last. Click listeners read
     * the fields when they fire, not when they are wired, so they always act on the form now on
     * screen.
     */
    private EditText _userNameTextView;
    private EditText _passWordTextView;
    private EditText _verifCodeTextView;
    private CheckBox _agreementCheckbox;
    private TextView _agreementText;
    private Button _verifButton;
    /**
     * Created only by initPhoneView; verif starts it and assumes the phone form was built first.
     */
    private CountDownTimer _countDownTimer;
    /**
     * Set inside the dialog's onCreate and used as the container that each form builder empties
     * and refills.
     */
    private LinearLayout all_Layout;

    private static RegisterViewEn registerView = null;

    /**
     * Returns the single shared instance but refreshes the static context and inflater on every
     * call, even when the object already exists.
     */
    public static RegisterViewEn Instance(Context ctx) {
        mContext = ctx;
        inflater = LayoutInflater.from(mContext);
        if (registerView == null) {
            registerView = new RegisterViewEn();
        }
        return registerView;
    }
    public Dialog mDialog;
    /**
     * Posted to the main looper so that callers on any thread can open the dialog; the whole
     * build, show and wiring sequence then runs on the UI thread.
     */
    public void ShowView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mDialog = new Dialog(mContext,
                        R.style.edit_AlertDialog_style) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        requestWindowFeature(Window.FEATURE_NO_TITLE);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        super.onCreate(savedInstanceState);

                        View view = inflater.inflate(ResUtils.getLayout(mContext,"showdialog"),null);
                        all_Layout = (LinearLayout)view.findViewById(R.id.alllayout);
                        setContentView(view);
                        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                };
                // Not cancelable, so the system does not close the dialog on back or outside
                // touch; closing is left to the key listener and the Back buttons, which call
                // DialogManager.
                mDialog.setCancelable(false);
                mDialog.show();
                DialogManager.addDialog(mDialog);
                // Must follow show(): show() runs the dialog's onCreate, which sets all_Layout.
                // Called earlier, this would receive a layout that is not set yet or that belongs
                // to an earlier dialog.
                initEmailView(all_Layout);
                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                        // Both the DOWN and the UP event of one press reach this listener, so
                        // acting only on ACTION_UP removes a single dialog per press. Returning
                        // false passes the key on, which cannot close a non-cancelable dialog.
                        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP){
                            DialogManager.removeDialog() ;
                        }
                        return false;
                    }
                });
            }
        });
    }



    /**
     * 显示手机注册界面
     *
     * @param linearLayout 总的Layout
     */
    private void initPhoneView(final LinearLayout linearLayout) {
        // Builds the phone-number form (number, password, SMS code, agreement) and replaces
        // whatever form the container held.
        final View viewDialog = inflater.inflate(ResUtils.getLayout(mContext,"k_activity_register_phone"), null);
        _userNameTextView = (EditText) viewDialog.findViewById(ResUtils.getId(mContext,"edt_reg_phone_username"));
        _passWordTextView = (EditText) viewDialog.findViewById(ResUtils.getId(mContext,"edt_reg_phone_password"));
        _verifCodeTextView = (EditText) viewDialog.findViewById(ResUtils.getId(mContext,"edt_reg_phone_verifcode"));
        _verifButton = (Button) viewDialog.findViewById(ResUtils.getId(mContext,"btn_reg_phone_verification"));
        _agreementCheckbox = (CheckBox) viewDialog.findViewById(ResUtils.getId(mContext,"cb_reg_phone_agreement"));
        _agreementText = (TextView) viewDialog.findViewById(ResUtils.getId(mContext,"tv_reg_phone_useragreement"));
        //下划线
        _agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        _agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                AgreementView agreementView = AgreementView.Instance(mContext);
                agreementView.ShowView();
            }
        });
        viewDialog.findViewById(ResUtils.getId(mContext,"btn_reg_phone_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.removeDialog();

            }
        });
        viewDialog.findViewById(ResUtils.getId(mContext,"tv_reg_email")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the email form in the same container, which also replaces every widget
                // field; anything typed into the phone form is discarded.
                initEmailView(all_Layout);
            }
        });
        // Counts down 60 s in 1 s ticks. The label is the whole seconds left followed by a string
        // resource: for example, 41500 ms left gives 41500 / 1000 = 41. The button stays disabled
        // until onFinish restores its text and enables it again.
        _countDownTimer = new CountDownTimer(60000, 1000) {
            // 计时开始
            @Override
            public void onTick(long millisUntilFinished) {
                if (_verifButton != null) {
                    _verifButton.setText(millisUntilFinished / 1000+ mContext.getString(ResUtils.getString(mContext,"get_validation")));
                    _verifButton.setEnabled(false);
                }
            }
            // 计时完毕
            @Override
            public void onFinish() {
                if (_verifButton != null) {
                    _verifButton.setText(mContext.getString(ResUtils.getString(mContext,"get_verification")));
                    _verifButton.setEnabled(true);
                }
            }
        };
        CheckBox checkBox = (CheckBox)viewDialog.findViewById(ResUtils.getId(mContext,"cb_phone_pwd"));

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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

        _verifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard first so that the toast or progress dialog that follows
                // is not covered.
                View currentFocus = ((Activity)mContext).getCurrentFocus();
                if(currentFocus != null) {
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                String phoneNumber = _userNameTextView.getText().toString();
                // Only a number that passes the phone check reaches verif; otherwise a toast is
                // shown and no request is made.
                if (!Utils.isPhoneNumber(phoneNumber)) {
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "phone_format_wrong_tips")));
                } else {
                    verif(phoneNumber);
                }
            }
        });

        viewDialog.findViewById(ResUtils.getId(mContext,"btn_reg_phone_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentFocus = ((Activity)mContext).getCurrentFocus();
                if(currentFocus != null) {
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                String phoneNumber = _userNameTextView.getText().toString();
                String passWord = _passWordTextView.getText().toString();
                String verifCode = _verifCodeTextView.getText().toString();
                // The checks run in a fixed order (number, password, code, agreement) and only the
                // first failure is shown, so a form with a bad number and an empty code reports
                // only the number.
                if (!Utils.isPhoneNumber(phoneNumber)) {
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "phone_format_wrong_tips")));
                } else if (!Utils.isPassword(passWord)) {
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "password_format_wrong_tips")));
                } else if (!Utils.isVerificationCode(verifCode)) {
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "verifcode_format_wrong_tips")));
                } else if (!_agreementCheckbox.isChecked()) {
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "agreement_check_tips")));
                } else {
                    register(phoneNumber, passWord, verifCode);
                }
            }
        });
        // Clearing first keeps just one form in the container when the user switches between phone
        // and email.
        linearLayout.removeAllViews();
        linearLayout.addView(viewDialog);
    }

    /**
     * 显示邮箱注册界面
     *
     * @param linearLayout 总的Layout
     */
    private void initEmailView(final LinearLayout linearLayout) {
        // Builds the email form (address, password, agreement). It has no code field or countdown,
        // and it reuses the same widget fields as the phone form.
        final View viewDialog = inflater.inflate(ResUtils.getLayout(mContext,"k_activity_register_email"), null);
        _userNameTextView = (EditText) viewDialog.findViewById(ResUtils.getId(mContext,"edt_reg_email_username"));
        _passWordTextView = (EditText) viewDialog.findViewById(ResUtils.getId(mContext,"edt_reg_email_password"));
        _agreementCheckbox = (CheckBox) viewDialog.findViewById(ResUtils.getId(mContext,"cb_reg_email_agreement"));
        _agreementText = (TextView) viewDialog.findViewById(ResUtils.getId(mContext,"tv_reg_email_useragreement"));
        //下划线
        _agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        _agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                AgreementView agreementView = AgreementView.Instance(mContext);
                agreementView.ShowView();
            }
        });
        viewDialog.findViewById(ResUtils.getId(mContext,"btn_reg_email_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.removeDialog();
            }
        });
        CheckBox checkBox = (CheckBox)viewDialog.findViewById(ResUtils.getId(mContext,"cb_email_pwd"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    _passWordTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    _passWordTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        viewDialog.findViewById(ResUtils.getId(mContext,"btn_reg_email_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentFocus = ((Activity)mContext).getCurrentFocus();
                if(currentFocus != null) {
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                String email = _userNameTextView.getText().toString();
                String passWord = _passWordTextView.getText().toString();
                // Checked in order (email, password, agreement) and only the first failure gets a
                // toast.
                if (!Utils.isEmailAddress(email)) {
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "email_format_wrong_tips")));
                } else if (!Utils.isPassword(passWord)) {
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "password_format_wrong_tips")));
                } else if (!_agreementCheckbox.isChecked()) {
                    ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "agreement_check_tips")));
                } else {
                    // Email sign-up sends a null verification code to registerUser.
                    register(email, passWord, null);
                }
            }
        });
        linearLayout.removeAllViews();
        linearLayout.addView(viewDialog);
    }

    /**
     * Shows a progress dialog and asks the server to send a code to the given number. Both
     * callbacks dismiss the progress dialog, and only a failure shows the server's message.
     */
    private void verif(String phoneNumber) {
        ContextUtils.showProgressDialog(mContext, mContext.getString(ResUtils.getString(mContext, "sending_verifcode_tips")));
        RequestAPI.getInstance().sendVerify(phoneNumber, new RequestListener() {
            @Override
            public void onFailure(ErrorInfo errorInfo) {
                ContextUtils.cancelProgressDialog(mContext);
                ContextUtils.showToast(mContext, errorInfo.getMessage());
            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                ContextUtils.cancelProgressDialog(mContext);
            }
        });
        // Started right after the request is issued, not in onSuccess, so the button is locked for
        // 60 s whether or not the code was sent.
        _countDownTimer.start();
    }

    /**
     * 注册账号
     *
     * @param userName 用户名
     * @param passWord 密码
     */
    private void register(String userName, String passWord, String verifcode) {
        // Shows a progress dialog, then registers with either a phone number plus code or an email
        // with a null code; both outcomes dismiss the progress dialog.
        ContextUtils.showProgressDialog(mContext, mContext.getString(ResUtils.getString(mContext, "registering")));
        RequestAPI.getInstance().registerUser(userName, passWord, verifcode, new RegisterListener() {
            @Override
            public void onRegisterFailure(ErrorInfo errorInfo) {
                ContextUtils.cancelProgressDialog(mContext);
                // Every occurrence of "username" in the server's error text is replaced with a
                // Chinese word before it is shown.
                ContextUtils.showToast(mContext, errorInfo.getMessage().replace("username", "该用户"));
            }

            @Override
            public void onRegisterSuccess(UserInfo userInfo) {
                ContextUtils.cancelProgressDialog(mContext);
                ContextUtils.showToast(mContext, mContext.getString(ResUtils.getString(mContext, "register_success_tips")));
                // Registration counts as a login. With no login listener set, only the success
                // toast appears and the dialogs stay open.
                if (UIManager.getInstance().getLoginListener() != null)
                {
                    UIManager.getInstance().getLoginListener().onLoginSuccess(userInfo);
                    DialogManager.removeAll();
                }
            }
        });
    }

}
