/*
 * Shows a product's name and price, lets the user pick one of two payment channels, and hands the
 * pay request to the pay component. onCreate runs checkLogin, initMainView and initData in that
 * order, and initData pulls the PayInfo and the caller's PayListener from the UIManager singleton.
 * Confirming runs pay(), which checks that the chosen channel's client app is installed, writes
 * the channel codes onto the PayInfo and passes _internalPayListener to the component. That
 * wrapper closes the progress dialog and the activity before forwarding the result, while the back
 * button closes the activity and reports a cancel error.
 */
package com.syverel.manysdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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

public class PayActivity extends BaseActivity {

	/**
	 * 支付渠道
	 */
	enum PayChannel {
		/**
		 * pay() writes the first value to PayInfo.payChannel and the second to PayInfo.payType;
		 * both channels use type 1.
		 */
		AliPay(5, 1), // 支付宝
		Weixin(2, 1), // 微信
		;

		private int _channel;
		private int _type;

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
	}

	/**
	 * Set to AliPay in initData and changed only through select(). The radio listener fires only
	 * when the selection changes, so AliPay is used if the user never taps a button.
	 */
	private PayChannel _payChannel; // 保存选择的支付渠道
	private PayInfo _payInfo; // 保存用于支付的信息
	private PayListener _payListener; // 保存用于支付的回调
	/**
	 * Both callbacks cancel the progress dialog shown in pay() and finish the activity before
	 * forwarding. The result is dropped when no caller listener was supplied.
	 */
	private PayListener _internalPayListener = new PayListener() {
		@Override
		public void onPayFailure(ErrorInfo error) {
			// 取消支付进度框
			ContextUtils.cancelProgressDialog(PayActivity.this);
			// 关闭支付窗口
			PayActivity.this.finish();
			// 调用指定的回调
			if (_payListener != null) {
				_payListener.onPayFailure(error);
			}
		}

		@Override
		public void onPaySuccess(PayResult result) {
			// 取消支付进度框
			ContextUtils.cancelProgressDialog(PayActivity.this);
			// 关闭支付窗口
			PayActivity.this.finish();
			// 调用指定的回调
			if (_payListener != null) {
				_payListener.onPaySuccess(result);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initData writes into the TextViews that initMainView looks up, so
		// swapping them would leave those fields null.
		LogUtils.i("难道开始支付活动了吗");
		// 判断登录状态
		checkLogin();
		// 初始化界面
		initMainView();
		// 初始化数据
		initData();
	}

	private void checkLogin() {
		LogUtils.i("判断是否登录了");
		DataManager.getInstance();
		// finish() only schedules closing, so onCreate still goes on to build the view and load
		// data after redirecting to login.
		if (DataManager.userInfo == null) {
			LogUtils.i("判断userInfo为null");
			// 不存在就转到登陆界面去
			Intent i = new Intent(PayActivity.this, LoginActivity.class);
			LogUtils.i("判断没有登录先去登录");
			startActivity(i);
			PayActivity.this.finish();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initMainView() {
		LogUtils.i("初始化支付界面");
		// 设置布局
		setContentView(ResUtils.getLayout(this, "k_activity_pay_main"));

		// 获取控件
		_productNameTextView = (TextView) findViewById(ResUtils.getId(this,"tv_pay_main_itemname"));
		_productPriceTextView = (TextView) findViewById(ResUtils.getId(this,"tv_pay_main_price"));
		_needPayMoneyTextView = (TextView) findViewById(ResUtils.getId(this,"tv_pay_main_needmoney"));

		((RadioGroup) findViewById(ResUtils.getId(this,"rg_pay_main_channel")))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Both IDs are resolved by resource name on each change and compared with
						// checkedId; an ID matching neither button leaves the current channel
						// unchanged.
						if (ResUtils.getId(PayActivity.this,"rb_pay_main_alipay") == checkedId) {
							LogUtils.i("选择用支付宝登录");
							select(PayChannel.AliPay);
						} else if (ResUtils.getId(PayActivity.this,"rb_pay_main_weixin") == checkedId) {
							LogUtils.i("选择用微信登录");
							select(PayChannel.Weixin);
						}
					}
				});

		// 点击确认支付
		findViewById(ResUtils.getId(this,"btn_pay_main_pay")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.i("点击了确认登录的按钮");
				pay();
			}
		});

		// 如果不想支付就取消
		findViewById(ResUtils.getId(this,"btn_pay_main_back"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 如果不想支付就关闭当前页面
						PayActivity.this.finish();
						// The activity is finished first, and the cancel error reaches the caller
						// only when a listener exists.
						if (_payListener != null) {
							_payListener.onPayFailure(ErrorInfo
									.getPayCancelError());
						}
					}
				});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		_payChannel = PayChannel.AliPay;// 默认支付宝支付
		_payInfo = UIManager.getInstance().getPayInfo();
		_payListener = UIManager.getInstance().getPayListener();

		// With no PayInfo the text views keep their layout contents, and pay() later stops at its
		// null check. The amount due shows productPrice unchanged.
		if (_payInfo != null) {
			_productNameTextView.setText(_payInfo.productName);
			_productPriceTextView.setText(_payInfo.productPrice);
			_needPayMoneyTextView.setText(_payInfo.productPrice);
		}
	}

	private TextView _productNameTextView;
	private TextView _productPriceTextView;
	private TextView _needPayMoneyTextView;

	/**
	 * 用来判断是否有微信客户端
	 */
	public static boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		// Walks every installed package and matches its name exactly; a null list counts as not
		// installed.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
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
	 * 用来判断是否有支付宝客户端
	 */
	public static boolean isAliPayAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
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

	/**
	 * 选择某个支付渠道
	 */
	private void select(PayChannel channel) {
		_payChannel = channel;
	}

	/**
	 * pay
	 */
	private void pay() {

		// The client check for the chosen channel runs first, so a missing app shows a toast and
		// closes the activity without calling the caller's listener, even when PayInfo is also
		// missing.
		if (_payChannel == PayChannel.Weixin && !isWeixinAvilible(this)) {
			Toast.makeText(this, "手机没有安装微信", Toast.LENGTH_LONG).show();
			LogUtils.i("手机没有安装微信");
			finish();
		} else if (_payChannel == PayChannel.AliPay
				&& !isAliPayAvilible(this)) {
			Toast.makeText(this, "手机没有安装支付宝", Toast.LENGTH_LONG).show();
			LogUtils.i("手机没有安装支付宝");
			finish();
		} else if (_payInfo == null) {
			// Missing pay info is only logged; the activity stays open and no callback is made.
			LogUtils.i("没有支付信息");
			LogUtils.e("没有支付信息");
		} else {
			// A missing caller listener is only logged; the payment still proceeds and
			// _internalPayListener drops its outcome.
			if (_payListener == null) {
				LogUtils.i("没有支付回调");
				LogUtils.e("没有支付回调");
			}

			// 显示支付进度
			LogUtils.i("马上就显示登录中啦");
			ContextUtils.showProgressDialog(this, "支付中");

			// Writes the chosen channel's codes onto the PayInfo object held in _payInfo; for
			// AliPay that gives payChannel 5 and payType 1.
			_payInfo.payChannel = _payChannel.channel();
			_payInfo.payType = _payChannel.type();

			IComponentPay componentPay = ComponentManager.getInstance()
					.getPayComponent();
			LogUtils.i("支付的组件是" + componentPay);
			LogUtils.i("这里的payInfo是" + _payInfo);
			// Without a pay component the failure goes through _internalPayListener, so the
			// progress dialog just shown is cancelled and the activity closes before the caller is
			// told.
			if (componentPay != null) {
				componentPay.pay(_payInfo, _internalPayListener);
			} else {
				LogUtils.e("missing pay component!");
				if (_internalPayListener != null) {
					_internalPayListener.onPayFailure(ErrorInfo
							.getPayFailedError("missing pay component!"));
				}
			}
		}
	}
}
