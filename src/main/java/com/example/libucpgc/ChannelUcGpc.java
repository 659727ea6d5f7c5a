/*
 * Adapts the UC game SDK to the ChannelBase interface, so that the rest of the game can drive
 * login, exit and payment through one channel object. Application start reads the game and channel
 * ids from manifest meta-data. Activity start registers an event receiver and initialises the SDK.
 * The SDK reports results asynchronously to that receiver, which updates isLogin and forwards them
 * to the inherited listeners. payPGC reads isLogin to decide between paying and starting a login.
 */
package com.example.libucpgc;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.syverel.manysdk.channel.ChannelBase;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.listener.LogoutListener;
import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.PayResult;
import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.utils.ResUtils;

public class ChannelUcGpc extends ChannelBase {

	private Activity   				mActivity;
	private int 					loginChannelID = 21;
	private int 					payChannelID = 21;
	/**
	 * Set to true by the login-success handler and to false by the login-failure handler; payPGC
	 * only pays while it is true.
	 */
	private boolean 				isLogin = false;
	private String   TAG            = "ucgamesasdk";
	private int      channelId;
	private String 					game_id;
	// 注册回调
	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

		// This is where the outcome of logout() arrives, since exit() itself returns nothing to
		// the caller.
		@Subscribe(event = 15)
		private void onExit(String data) {
			// 弹出退出框，如果点击继续游戏，则什么都不用做，如在点击退出按钮时，则需要关闭游戏
			Log.d("=====test===","ON_EXIT_SUCC");
			_logoutListener.onLogoutSuccess();
		}

		// Cancelling the exit prompt counts as a failed logout and carries a null error.
		@Subscribe(event = 16)
		private void onExitCanceled(String data) {
			// 在SDK退出框弹出时，如果玩家点击继续游戏，则会回调此消息
			_logoutListener.onLogoutFailure(null);
		}

		// The sid string becomes the user's openToken. isLogin is set before the listener runs, so
		// a payment started from the listener can proceed.
		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			Toast.makeText(mActivity, "用户登录成功", Toast.LENGTH_LONG).show();
            isLogin = true;
            UserInfo userInfo = new UserInfo();
    		userInfo.openToken = sid;
    		_loginListener.onLoginSuccess(userInfo);
		}
 
		@Subscribe(event = 5)
		private void onLoginFailed(String data) {
			Toast.makeText(mActivity, "登录失败", Toast.LENGTH_LONG).show();
            isLogin = false;
			ErrorInfo errorInfo = new ErrorInfo("-1", data);
			_loginListener.onLoginFailure(errorInfo);
		}

		// Login starts automatically as soon as initialisation succeeds, so the game does not need
		// to call login() first.
		@Subscribe(event = 1)
		private void onInitSucc() 
				throws AliNotInitException, AliLackActivityException {
			Toast.makeText(mActivity,"初始化成功",Toast.LENGTH_LONG).show();

				try {
					/**
					 * 登录时需要将此参数添加进入
					 */
					SDKParams sdkParams = new SDKParams();
					sdkParams.put("offline_login", false);
					UCGameSdk.defaultSdk().login(mActivity, sdkParams);
				}catch (AliLackActivityException e) {
					e.printStackTrace();
				}catch (AliNotInitException e) {
					e.printStackTrace();
				}
		}

		@Subscribe(event = 2)
		private void onInitFailed(String data) {
			Toast.makeText(mActivity,"初始化失败",Toast.LENGTH_LONG).show();
		}

		// 充值流程结束后，会收到此消息
		@Subscribe(event = 7)
		private void onPaySucc(final Bundle data) {
			// runOnUiThread shows the toast on the UI thread whatever thread delivers the event.
			// The listener below is still called directly on the delivering thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity,"支付成功", Toast.LENGTH_LONG).show();
					Log.i("alisdk","此处为支付成功回调: callback data = " + data.getString("response"));
				}
			});

			String response;
			response = data.getString("response");
			data.putString("result", "00");// 00 成功
			Log.i("alisdk","pay succ" + data);

			// The caller gets a generic success result; nothing from the response bundle is passed
			// on.
			_payListener.onPaySuccess(PayResult.getPaySuccessResult(null));
		}

		// 充值失败，会收到此消息
		@Subscribe(event = 8)
		private void onPayFail(final String data) {
			// Both the toast and the failure listener run later on the UI thread, so the log line
			// below usually prints before the listener is called.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity,"支付失败", Toast.LENGTH_LONG).show();
					
					ErrorInfo errorInfo = new ErrorInfo("-1", data);
					_payListener.onPayFailure(errorInfo);
				}
			});
			Log.i("alisdk","pay exit");
		}

		@Subscribe(event = 20)
		private void onExecutePrivilegeSucc(String data) {
			Log.d(TAG, "data="+data);
		}


		@Subscribe( event = 21)
		private void onExecutePrivilegeFailed(String data){

		}
	};

	@Override
	public void onCreate(Application app) {
		super.onCreate(app);
		//获取渠道包gameId,channelId
		Bundle metaBundle = ResUtils.getApplicationMetaData(app);
		// substring(1) drops the first character of the meta-data value. For example, "a123" gives
		// "123". A missing key makes getString return null, and the call then fails.
		game_id = metaBundle.getString("aligames_GAME_ID").substring(1);
		// The value must be digits once its first character is removed, or valueOf throws
		// NumberFormatException.
		channelId = Integer.valueOf(metaBundle.getString("UC_CHANNELID").substring(1));
	}

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		mActivity = activity;
		//注册
		UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);

			ucSdkInit();

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		//注销
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
	}

	@Override
	public int getChannelID() {
		return channelId;
	}

	@Override
	public void logout(LogoutListener listener) {
		super.logout(listener);
		try {
			UCGameSdk.defaultSdk().exit(mActivity, null);
		}catch (AliLackActivityException e) {
			e.printStackTrace();
		}catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void login(LoginListener listener) {
		super.login(listener);
		try {
			/**
			 * 登录时需要将此参数添加进入
			 */
			SDKParams sdkParams = new SDKParams();
			sdkParams.put("offline_login", false);
			UCGameSdk.defaultSdk().login(mActivity, sdkParams);
		}catch (AliLackActivityException e) {
			e.printStackTrace();
		}catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void payPGC(PayInfo payInfo, PayListener listener) {
			super.payPGC(payInfo, listener);
		// Without a login, the payment fails at once and login starts; the purchase is not retried
		// after login.
		if(isLogin) {
			SDKParams params = new SDKParams();
			params.put("product_name", payInfo.productName);
			params.put("order_amount", payInfo.productPrice);
			params.put("app_name", payInfo.appName);

			try {
				UCGameSdk.defaultSdk().pay(_activity,params);
			} catch (AliLackActivityException e) {
				e.printStackTrace();
				// Each caught exception is turned into a pay failure carrying its message.
				listener.onPayFailure(ErrorInfo.getPayFailedError(e.getMessage()));
			} catch (AliNotInitException e) {
				listener.onPayFailure(ErrorInfo.getPayFailedError(e.getMessage()));
			} catch (IllegalArgumentException e) {
				listener.onPayFailure(ErrorInfo.getPayFailedError(e.getMessage()));
			}
		} else {
			// Not logged in: the purchase fails, and UC login starts instead.
			listener.onPayFailure(ErrorInfo.getPayFailedError());
			try {
				/**
				 * 登录时需要将此参数添加进入
				 */
				SDKParams sdkParams = new SDKParams();
				sdkParams.put("offline_login", false);
				UCGameSdk.defaultSdk().login(mActivity, sdkParams);
			}catch (AliLackActivityException e) {
				e.printStackTrace();
			}catch (AliNotInitException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化android游戏SDK
	 */
	private void ucSdkInit() {
		GameParamInfo gameParamInfo = new GameParamInfo();
		// Needs game_id set by onCreate(Application) beforehand; a null or non-numeric value
		// throws NumberFormatException.
		gameParamInfo.setGameId(Integer.parseInt(game_id));
		gameParamInfo.setOrientation(UCOrientation.PORTRAIT);

		SDKParams sdkParams = new SDKParams();
		sdkParams.put("gameParams", gameParamInfo);

		try {
			// Success or failure is reported through the receiver's init handlers rather than
			// through a return value.
			UCGameSdk.defaultSdk().initSdk(mActivity, sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}

	}

}
