/*
 * Dialog-based form of the pay screen, kept as one shared instance whose static context and
 * inflater are replaced on every Instance call. ShowView posts to the main thread, builds a
 * full-screen, non-cancelable dialog, registers it with DialogManager, then runs checkLogin,
 * initMainView and initData. initMainView inflates the pay form into the dialog's container and
 * wires the channel radio group and the pay and back buttons. pay() checks the chosen client app,
 * writes the channel codes onto the PayInfo and hands it to the pay component. Each close path
 * calls DialogManager.removeDialog only while the dialog is showing.
 */
package com.syverel.manysdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syverel.manysdk.R;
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

public class PayView {

	public Dialog mDialog;
	/**
	 * Static, so the latest context passed to Instance is used by every later dialog, toast and
	 * resource lookup, including those of a dialog shown earlier.
	 */
	private static Context mContext;
	private static LayoutInflater inflater;
	private static PayView payView = null;
	private LinearLayout all_Layout;

	/**
	 * Returns the shared PayView and creates it on first use; context and inflater are overwritten
	 * on every call, even when the instance already exists.
	 */
	public static PayView Instance(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		if (payView == null) {
			payView = new PayView();
		}
		return payView;
	}

	public void ShowView() {
		// Posting to the main looper lets ShowView be called from any thread, because the dialog
		// and its views must be created on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mDialog = new Dialog(mContext, R.style.edit_AlertDialog_style) {
					@Override
					protected void onCreate(Bundle savedInstanceState) {
						// The no-title feature has to be requested before any content is set, so
						// it comes ahead of setContentView.
						requestWindowFeature(Window.FEATURE_NO_TITLE);
						getWindow().setFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
						super.onCreate(savedInstanceState);
						View view = inflater.inflate(ResUtils.getLayout(
								mContext, "showdialog"), null);
						// Assigned inside the dialog's onCreate; initMainView later adds the pay
						// form to this container.
						all_Layout = (LinearLayout) view
								.findViewById(R.id.alllayout);
						setContentView(view);
						Window window = getWindow();
						window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
					}
				};
				mDialog.setCancelable(false);
				// show() must come before the setup calls below, because the first show runs
				// onCreate, which fills all_Layout. Each ShowView replaces mDialog with a new
				// dialog.
				mDialog.show();
				DialogManager.addDialog(mDialog);
				// 判断登录状态
				checkLogin();
				// 初始化界面
				initMainView(all_Layout);
				// 初始化数据
				initData();
			}
		});
	}

	private void checkLogin() {
		LogUtils.i("判断是否登录了");
		DataManager.getInstance();
		if (DataManager.userInfo == null) {
			LogUtils.i("判断userInfo为null");
			// 不存在就转到登陆界面去
			LoginView.Instance(mContext).ShowView();
			LogUtils.i("判断没有登录先去登录");
			// Redirecting shows LoginView and removes a dialog through DialogManager, but ShowView
			// still goes on to build the form and load data afterwards.
			if (mDialog.isShowing()) {
				DialogManager.removeDialog();
			}
		}
	}

	/**
	 * 初始化界面
	 */
	private void initMainView(LinearLayout layout) {
		LogUtils.i("初始化支付界面");
		// 加载布局
		View view = inflater.inflate(
				ResUtils.getLayout(mContext, "k_activity_pay_main"), null);

		// 获取控件
		_productNameTextView = (TextView) view.findViewById(ResUtils.getId(
				mContext, "tv_pay_main_itemname"));
		_productPriceTextView = (TextView) view.findViewById(ResUtils.getId(
				mContext, "tv_pay_main_price"));
		_needPayMoneyTextView = (TextView) view.findViewById(ResUtils.getId(
				mContext, "tv_pay_main_needmoney"));

		((RadioGroup) view.findViewById(ResUtils.getId(mContext,
				"rg_pay_main_channel")))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Both IDs are resolved by name through the shared static context; a
						// checkedId matching neither button leaves the channel unchanged.
						if (ResUtils.getId(mContext, "rb_pay_main_alipay") == checkedId) {
							LogUtils.i("选择用支付宝登录");
							select(PayChannel.AliPay);
						} else if (ResUtils.getId(mContext,
								"rb_pay_main_weixin") == checkedId) {
							LogUtils.i("选择用微信登录");
							select(PayChannel.Weixin);
						}
					}
				});

		// 点击确认支付
		view.findViewById(ResUtils.getId(mContext, "btn_pay_main_pay"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtils.i("点击了确认登录的按钮");
						pay();
					}
				});

		// 如果不想支付就取消
		view.findViewById(ResUtils.getId(mContext, "btn_pay_main_back"))
				.setOnClickListener(new View.OnClickListener() {
					// Back closes the dialog through DialogManager if it is showing, then reports
					// a cancel error if a caller listener exists.
					@Override
					public void onClick(View v) {
						// 如果不想支付就关闭当前窗口
						if (mDialog.isShowing()) {
							DialogManager.removeDialog();
						}
						if (_payListener != null) {
							_payListener.onPayFailure(ErrorInfo
									.getPayCancelError());
						}
					}
				});
		// The form is nested inside the container from the dialog's layout, so all_Layout must
		// already have been set by show().
		layout.addView(view);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The channel resets to AliPay on every ShowView, and the pay info and listener are read
		// again from UIManager each time.
		_payChannel = PayChannel.AliPay;// 默认支付宝支付
		_payInfo = UIManager.getInstance().getPayInfo();
		_payListener = UIManager.getInstance().getPayListener();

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

		// A missing client closes the dialog if it is showing and reports failure to the caller,
		// with an error code that differs per channel.
		if (_payChannel == PayChannel.Weixin && !isWeixinAvilible(mContext)) {
			Toast.makeText(mContext, "手机没有安装微信", Toast.LENGTH_LONG).show();
			LogUtils.i("手机没有安装微信");
			if (mDialog.isShowing()) {
				DialogManager.removeDialog();
			}
			if (_payListener != null) {
				_payListener.onPayFailure(new ErrorInfo("101010", "手机未安装微信",
						"手机未安装微信"));
			}
		} else if (_payChannel == PayChannel.AliPay
				&& !isAliPayAvilible(mContext)) {
			Toast.makeText(mContext, "手机没有安装支付宝", Toast.LENGTH_LONG).show();
			LogUtils.i("手机没有安装支付宝");
			if (mDialog.isShowing()) {
				DialogManager.removeDialog();
			}
			if (_payListener != null) {
				_payListener.onPayFailure(new ErrorInfo("101011", "手机未安装支付宝",
						"手机未安装支付宝"));
			}
		} else if (_payInfo == null) {
			// Missing pay info is only logged; the dialog stays open and no callback is made.
			LogUtils.i("没有支付信息");
			LogUtils.e("没有支付信息");
		} else {
			// A missing caller listener is only logged; the payment proceeds and its outcome is
			// dropped.
			if (_payListener == null) {
				LogUtils.i("没有支付回调");
				LogUtils.e("没有支付回调");
			}

			LogUtils.i("马上就显示登录中啦");

			// For Weixin this writes payChannel 2 and payType 1 onto the PayInfo object held in
			// _payInfo.
			_payInfo.payChannel = _payChannel.channel();
			_payInfo.payType = _payChannel.type();

			IComponentPay componentPay = ComponentManager.getInstance()
					.getPayComponent();
			LogUtils.i("支付的组件是" + componentPay);
			LogUtils.i("这里的payInfo是" + _payInfo);
			if (componentPay != null) {
				Log.e("payinfo11", _payInfo.toString());
				componentPay.pay(_payInfo, _internalPayListener);
			} else {
				Log.e("payinfo22", _payInfo.toString());
				LogUtils.e("missing pay component!");
				// The failure is routed through _internalPayListener, so the dialog is closed the
				// same way as for a failure reported by a real component.
				if (_internalPayListener != null) {
					_internalPayListener.onPayFailure(ErrorInfo
							.getPayFailedError("missing pay component!"));
				}
			}
		}
	}

	/**
	 * 支付渠道
	 */
	enum PayChannel {
		/**
		 * pay() copies each pair into PayInfo: the first value into payChannel and the second into
		 * payType.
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

	private PayChannel _payChannel; // 保存选择的支付渠道
	private PayInfo _payInfo; // 保存用于支付的信息
	private PayListener _payListener; // 保存用于支付的回调
	/**
	 * Both callbacks cancel any progress dialog for mContext, remove the pay dialog if it is still
	 * showing, then forward to the caller's listener when one exists.
	 */
	private PayListener _internalPayListener = new PayListener() {
		@Override
		public void onPayFailure(ErrorInfo error) {
			// 取消支付进度框
			ContextUtils.cancelProgressDialog(mContext);
			// 关闭支付窗口
			if (mDialog.isShowing()) {
				DialogManager.removeDialog();
			}
			// 调用指定的回调
			if (_payListener != null) {
				_payListener.onPayFailure(error);
			}
		}

		@Override
		public void onPaySuccess(PayResult result) {
			// 取消支付进度框
			ContextUtils.cancelProgressDialog(mContext);
			// 关闭支付窗口
			if (mDialog.isShowing()) {
				DialogManager.removeDialog();
			}
			// 调用指定的回调
			if (_payListener != null) {
				_payListener.onPaySuccess(result);
			}
		}
	};

}
