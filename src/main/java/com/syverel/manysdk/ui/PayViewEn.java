/*
 * Starts a payment for the logged-in user through a single shared instance. ShowView sends users
 * without login data to the login view; otherwise it loads the pay info and the caller's listener
 * from UIManager, fixes the channel, and hands the info to the pay component from
 * ComponentManager. Results come back through _internalPayListener, which cancels the progress
 * dialog before forwarding to the caller's listener. The context and inflater are static and are
 * replaced on every Instance call, so the single instance always works with the most recent
 * context.
 */
package com.syverel.manysdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.component.ComponentManager;
import com.syverel.manysdk.component.IComponentPay;
import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.PayResult;
import com.syverel.manysdk.utils.ContextUtils;
import com.syverel.manysdk.utils.LogUtils;
import com.syverel.manysdk.utils.ResUtils;

import java.util.List;

public class PayViewEn {

	
	private static Context mContext;
	private static LayoutInflater inflater;
	public Dialog mDialog;
	private LinearLayout all_Layout;

	private static PayViewEn payView = null;

	/**
	 * Each call overwrites the shared context and inflater even when the instance already exists,
	 * and the instance itself is created only on the first call.
	 */
	public static PayViewEn Instance(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		if (payView == null) {
			payView = new PayViewEn();
		}
		return payView;
	}

	public void ShowView() {
		checkLogin();

	}

	/**
	 * Login state is read from DataManager's userInfo. When it is null the payment is neither
	 * started nor queued, so the caller must call ShowView again after login. Otherwise the order
	 * matters: pay reads _payInfo, _payListener and _payChannel, which initData and select set
	 * first.
	 */
	private void checkLogin() {
		LogUtils.i("判断是否登录了");
		if (DataManager.getInstance().userInfo == null) {
			LogUtils.i("判断userInfo为null");
			LoginViewEn.Instance(mContext).ShowView();
			LogUtils.i("判断没有登录先去登录");
		} else {
			initData();
			select(PayChannel.GooglePay);
			pay();
		}
	}

	/**
	 * Inflates the pay layout into main_layout and wires the channel group, the confirm button and
	 * the back button. Back removes the dialog through DialogManager only while it is showing,
	 * then reports a cancel error to the caller's listener if one is set.
	 */
	private void initMainView(LinearLayout main_layout) {
		LogUtils.i("初始化支付界面");
		View pay_main_view = inflater.inflate(ResUtils.getLayout(mContext, "k_activity_pay_main"), null);

		_productNameTextView = (TextView) pay_main_view.findViewById(ResUtils.getId(
				mContext, "tv_pay_main_itemname"));
		_productPriceTextView = (TextView) pay_main_view.findViewById(ResUtils
				.getId(mContext, "tv_pay_main_price"));
		_needPayMoneyTextView = (TextView) pay_main_view.findViewById(ResUtils.getId(
				mContext, "tv_pay_main_needmoney"));
		RadioGroup rg = (RadioGroup) pay_main_view.findViewById(ResUtils.getId(mContext,
				"rg_pay_main_channel"));
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (ResUtils.getId(mContext, "rb_pay_main_alipay") == checkedId) {
					LogUtils.i("选择用支付宝登录");
					select(PayChannel.GooglePay);
				} else if (ResUtils.getId(mContext, "rb_pay_main_weixin") == checkedId) {
					LogUtils.i("选择用微信登录");
					select(PayChannel.GooglePay);
				}
			}
		});

		View confirmBtn = pay_main_view.findViewById(ResUtils.getId(mContext,
				"btn_pay_main_pay"));
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.i("点击了确认登录的按钮");
				pay();
			}
		});
		View btn_back = pay_main_view.findViewById(ResUtils.getId(mContext,
				"btn_pay_main_back"));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog.isShowing()) {
					DialogManager.removeDialog();
				}

				if (_payListener != null) {
					_payListener.onPayFailure(ErrorInfo.getPayCancelError());
				}
			}
		});
		main_layout.addView(pay_main_view);
	}

	/**
	 * Reads the pay info and listener from UIManager again on each call, so every payment uses the
	 * values UIManager holds at that moment.
	 */
	private void initData() {
		_payChannel = PayChannel.GooglePay;
		_payInfo = UIManager.getInstance().getPayInfo();
		_payListener = UIManager.getInstance().getPayListener();
	
	}
	

	// 判断微信是否安装
	public static boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same scan as isWeixinAvilible, matching a different fixed package name.
	 */
	public static boolean isAliPayAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.eg.android.AlipayGphone")) {
					return true;
				}
			}
		}

		return false;
	}

	private void select(PayChannel payChannel) {
		_payChannel = payChannel;
		
	}

	private PayListener _payListener;
	private PayChannel _payChannel;
	private PayInfo _payInfo;

	private TextView _productNameTextView;
	private TextView _productPriceTextView;
	private TextView _needPayMoneyTextView;

	/**
	 * Missing pay info stops the payment with only a log entry. A missing caller listener is only
	 * logged and the payment still goes ahead, because the internal listener null-checks it before
	 * forwarding.
	 */
	private void pay() {
		
		if (_payInfo == null) {
		    LogUtils.i("没有支付信息");
			LogUtils.e("没有支付信息");
			return;
		}

		if (_payListener == null) {
			LogUtils.i("没有支付回调");
			LogUtils.e("没有支付回调");
		}
		LogUtils.i("马上就显示登录中啦");

		// With PayChannel.GooglePay this writes payChannel 31 and payType 1 into the shared
		// PayInfo object before it is handed to the component.
		_payInfo.payChannel = _payChannel.channel();
		_payInfo.payType = _payChannel.type();

		IComponentPay payComponent = ComponentManager.getInstance().getPayComponent();
		LogUtils.i("支付的组件是" + payComponent);
		LogUtils.i("这里的payInfo是" + _payInfo);

		if (payComponent != null) {

			Log.e("payinfo11", _payInfo.toString());

			payComponent.pay(_payInfo, _internalPayListener);
		} else {
			Log.e("payinfo22", _payInfo.toString());
			LogUtils.e("missing pay component!");
			// Without a component the failure is routed through the internal listener, so the
			// progress dialog is cancelled and the caller receives a failed error with the same
			// message.
			if (_internalPayListener != null) {
				_internalPayListener.onPayFailure(ErrorInfo
						.getPayFailedError("missing pay component!"));
			}
		}
	}

	/**
	 * Passed to the pay component as its callback. It always cancels the progress dialog using the
	 * current static context before forwarding the result to _payListener, if that listener is
	 * set.
	 */
	private PayListener _internalPayListener = new PayListener() {

		@Override
		public void onPayFailure(ErrorInfo errorInfo) {
			ContextUtils.cancelProgressDialog(mContext);

			
			if (_payListener != null) {
				_payListener.onPayFailure(errorInfo);
			}
		}

		@Override
		public void onPaySuccess(PayResult payResult) {
			ContextUtils.cancelProgressDialog(mContext);

			
			if (_payListener != null) {
				_payListener.onPaySuccess(payResult);
			}
		}

	};

	/**
	 * Pairs a channel id with a pay type; pay copies both values into PayInfo.
	 */
	enum PayChannel {

		GooglePay(31, 1);

		PayChannel(int channel, int type) {
			_channel = channel;
			_type = type;
		}

		public int channel() {
			return _channel;
		}

		public int type() {
			return _type;
		}

		private int _channel;
		private int _type;
	}
}
