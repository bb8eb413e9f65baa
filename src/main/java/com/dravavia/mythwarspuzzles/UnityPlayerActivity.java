/*
 * Hosts the Unity player as the app's only activity and bridges the game's native calls to
 * KarmaSDK, DeviceInfo and a few Android services. The public methods take game arguments, build
 * SDK request objects or call the SDK directly, and return simple strings or flags where a result
 * is synchronous. Asynchronous outcomes go back to the Unity object "SDKManager" through
 * UnitySendMessage, with a method name per outcome; failures usually arrive as JSON with "code"
 * and "message". Many calls are posted with runOnUiThread, so their callbacks and any SDK UI start
 * from the main thread. The lifecycle, input and memory overrides forward each event to both the
 * UnityPlayer and KarmaSDK.
 */
package com.dravavia.mythwarspuzzles;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.ADCB;
import com.jaltevia.callback.CPTokenCB;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.InviteCB;
import com.jaltevia.callback.MaxInitCB;
import com.jaltevia.callback.RegisterCB;
import com.jaltevia.callback.RequestWebUrlCB;
import com.jaltevia.callback.SendCodeCB;
import com.jaltevia.callback.SetUserNameCB;
import com.jaltevia.callback.UserInfoCB;
import com.jaltevia.callback.VerseBindCB;
import com.jaltevia.callback.VerseLoginCB;
import com.jaltevia.callback.VersePayCB;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.DeviceInfo;
import com.jaltevia.core.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Everything the Unity side learns comes back as a string through UnitySendMessage, so every
 * callback below converts its result to text before sending.
 */
public class UnityPlayerActivity extends Activity {
	private String GameVersion;
	/**
	 * Cached advertising id for SDKSendGameEvent; it stays empty until that method first fetches
	 * it, and it is fetched again on each call while it remains empty.
	 */
	private String adid = "";
	/**
	 * Request code passed to startActivityForResult by SDKSystemShare, and matched in
	 * onActivityResult to report the share back to Unity.
	 */
	static final int SHARECODE = 10000;



	private String token;
	private String roleId;
	private String userId;
	private String extInfo;
	protected UnityPlayer mUnityPlayer;
	private Resources resource;
	// Setup activity layout
	@Override protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, which is why this comes
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	
		// The player view is created before the SDK's onCreate, so the SDK starts with the game
		// view already in place.
		mUnityPlayer = new UnityPlayer(this);

		setContentView(mUnityPlayer);
		// Gives the Unity view input focus, so key events reach it without a touch first.
		mUnityPlayer.requestFocus();

		KarmaSDK.getInstance().onCreate(this);

		// Turns on crash reporting with the app id that DeviceInfo supplies; the false argument
		// turns off the library's debug mode.
		CrashReport.initCrashReport(this, DeviceInfo.getBuglyAppId(), false);
		
	}
	/**
	 * Reads the id through DeviceInfo on each call; the adid field used by SDKSendGameEvent is
	 * filled in a separate way.
	 */
	public String GetAdjustAdid(){
		return DeviceInfo.getAdjustAdid(this);
	}
	public String GetCpId(){return DeviceInfo.getCpId(this);}

	public String GetGpsAdid() {
		return DeviceInfo.getGpsAdid();
	}
	public String GetAndroidId(){
		return DeviceInfo.getAndroidId(this);
	}
	public void GoMarket(String url){
		KarmaSDK.getInstance().goMarket(this);
	}
	public String SDKAppId() {
		return DeviceInfo.getAppId(this);
	}

	/**
	 * Runs the bind on the UI thread; on failure Unity gets JSON such as
	 * {"code":401,"message":"..."}, and on success it gets the SDK message unchanged.
	 */
	public void SDKBindEmail(String email, String password){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KarmaSDK.getInstance().verseBind(UnityPlayerActivity.this, email, password, new VerseBindCB() {
					@Override
					public void onVerseBindFailed(int errorCode, String message) {
						
						JsonObject json = new JsonObject();
						json.addProperty("code",errorCode);
						json.addProperty("message",message);
						UnityPlayer.UnitySendMessage("SDKManager", "OnBindEmailFail", json.toString());
					}

					@Override
					public void onVerseBindSuccess(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "OnBindEmailSuccess", message);
					}
				});
			}
		});
	}

	public void SDKCancelAllLocalPush() {
		KarmaSDK.getInstance().cancelAllLocalPushOnce(this);
	}

	/**
	 * Clears every daily push kept by the SDK; flagID is not passed on, unlike
	 * SDKCancelLocalPushEveryDay.
	 */
	public void SDKCancelAllLocalPushEveryDay(int flagID) {
		KarmaSDK.getInstance().cancelAllLocalPushEveryDay(this);
	}

	/**
	 * Push ids cross into the SDK as strings, so flag 7 becomes "7"; use the same int that
	 * SDKLocalPush was given to cancel that push.
	 */
	public void SDKCancelLocalPush(int flagID) {
		KarmaSDK.getInstance().cancelLocalPushOnce(this, flagID + "");
	}

	public void SDKCancelLocalPushEveryDay(int flagID) {
		KarmaSDK.getInstance().cancelLocalPushEveryDay(this, flagID + "");
	}

	public String SDKChannelId() {
		return DeviceInfo.getChannelId(this);
	}

	public String SDKCountry() {
		return DeviceInfo.getCountry();
	}
	/**
	 * Returns the same Google advertising id as GetGpsAdid, not a hardware id.
	 */
	public String SDKDeviceId() {
		return DeviceInfo.getGpsAdid();
	}

	/**
	 * Same flow as SDKBindEmail, with registry-specific Unity method names: JSON code and message
	 * on failure, the raw message on success.
	 */
	public void SDKEmailRegistry(String email,String password){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KarmaSDK.getInstance().register(UnityPlayerActivity.this, email, password, new RegisterCB() {
					@Override
					public void onRegisterFailed(int errorCode, String message) {
						
						JsonObject json = new JsonObject();
						json.addProperty("code",errorCode);
						json.addProperty("message",message);
						UnityPlayer.UnitySendMessage("SDKManager", "OnEmailRegistryFail", json.toString());
					}

					@Override
					public void onRegisterSuccess(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "OnEmailRegistrySuccess", message);
					}
				});
			}
		});
	}
	public String SDKFCMToken() {

		return KarmaSDK.getInstance().getFCMToken(this);
	}

	/**
	 * Returns "0" when the SDK reports that the bitmap was built and "1" otherwise, the same
	 * string convention that SDKSystemShare uses.
	 */
	public String SDKGenerateQRCode(String descText, String logoUrl, int qrCodeSize) {
		boolean flag = KarmaSDK.getInstance().
				createQRCodeBitmap(this, descText, qrCodeSize, logoUrl);
		if (flag) {
			return "0";
		} else {
			return "1";
		}
	}
	/**
	 * The token arrives only through OnGetCpTokenSuccess; nothing in this class keeps a copy.
	 */
	public void SDKGetCpToken(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KarmaSDK.getInstance().verseGetCpToken(UnityPlayerActivity.this, new CPTokenCB() {
					@Override
					public void getCpTokenFail(int errorCode, String message) {
						
						JsonObject json = new JsonObject();
						json.addProperty("code",errorCode);
						json.addProperty("message",message);
						UnityPlayer.UnitySendMessage("SDKManager", "OnGetCpTokenFail", json.toString());
					}

					@Override
					public void getCpTokenSucc(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "OnGetCpTokenSuccess", message);
					}
				});
			}
		});
	}

	/**
	 * Runs on the calling thread, not the UI thread; on success Unity gets
	 * {"InviteCode":...,"InviteUrl":...}.
	 */
	public void SDKGetInviteCode() {
		KarmaSDK.getInstance().getVerseInviteCode(this, new InviteCB() {
			@Override
			public void onFailed(int code,String msg) {
				
				JsonObject json = new JsonObject();
				json.addProperty("code",code);
				json.addProperty("message",msg);
				UnityPlayer.UnitySendMessage("SDKManager", "OnGetInviteCodeFailed", json.toString());
			}

			@Override
			public void onSuccess(String inviteCode, String inviteUrl) {
				
				JsonObject json = new JsonObject();
				json.addProperty("InviteCode",inviteCode);
				json.addProperty("InviteUrl",inviteUrl);
				UnityPlayer.UnitySendMessage("SDKManager", "OnGetInviteCodeSuccess", json.toString());
			}
		});
	}

	/**
	 * Synchronous: serializes whatever price list the SDK holds at this moment with Gson, so a
	 * list the SDK has not yet filled is serialized as it stands.
	 */
	public String SDKGetProductInfo() {
		Gson gson = new Gson();
		List<SkuDetails> list = KarmaSDK.getInstance().getGooglePriceList();
		return gson.toJson(list);
	}
	/**
	 * A single listener kept as a field and reused for every unread-count request; each result is
	 * sent as a decimal string, for example 3 becomes "3".
	 */
	CSUnReadCountCB mUnReadCB = new CSUnReadCountCB() {
		@Override
		public void onResult(int count) {
			UnityPlayer.UnitySendMessage("SDKManager", "OnGetServiceUnReadCount", count + "");
		}
	};
public void SDKGetUnReadMsg(){
		KarmaSDK.getInstance().getUnreadMessageCount(this,mUnReadCB);
}
public void SDKGetUserInfo(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KarmaSDK.getInstance().verseGetUserInfo(UnityPlayerActivity.this, new UserInfoCB() {
					@Override
					public void getUserInfoFail(int errorCode, String message) {
						
						JsonObject json = new JsonObject();
						json.addProperty("code",errorCode);
						json.addProperty("message",message);
						UnityPlayer.UnitySendMessage("SDKManager", "OnGetUserInfoFail", json.toString());
					}

					@Override
					public void getUserInfoSucc(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "OnGetUserInfoSuccess", message);
					}
				});
			}
		});
}

/**
 * Both outcomes carry a fixed text argument; Unity should branch on the method name, OnSDKInitFail
 * or OnSDKInitSuccess, not on the text.
 */
public void SDKInit() {

	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			KarmaSDK.getInstance().initActivityV2(UnityPlayerActivity.this, new InitCB() {
				@Override
				public void onInitFailed() {
					
					
					UnityPlayer.UnitySendMessage("SDKManager", "OnSDKInitFail", "初始化失败");
				}

				@Override
				public void onInitSuccess() {
					
					
					UnityPlayer.UnitySendMessage("SDKManager", "OnSDKInitSuccess", "初始化成功");
				}
			});
		}
	});
}
	public String SDKLanguage() {
		return DeviceInfo.getLanguage();
	}

	/**
	 * Parameter order differs from the SDK call: day and afterTime go before title and content
	 * there, and flagID goes last as a string.
	 */
	public void SDKLocalPush(int flagID,int day, String title, String content, int afterTime) {
		KarmaSDK.getInstance().localPush(this, day, title, content, afterTime, flagID + "");

	}
	/**
	 * Email and password login; the failure JSON and success message follow the same format as
	 * SDKEmailRegistry.
	 */
	public void SDKLogin(String email,String password){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KarmaSDK.getInstance().verseLogin(UnityPlayerActivity.this, email, password, new VerseLoginCB() {
					@Override
					public void onVerseLoginFailed(int errorCode, String message) {
						
						JsonObject json = new JsonObject();
						json.addProperty("code",errorCode);
						json.addProperty("message",message);
						UnityPlayer.UnitySendMessage("SDKManager", "OnEmailLoginFail", json.toString());
					}

					@Override
					public void onVerseLoginSuccess(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "OnEmailLoginSuccess", message);
					}
				});
			}
		});
	}



	/**
	 * Guest login needs no credentials and reports through OnVisitorLoginFail and
	 * OnVisitorLoginSuccess.
	 */
	public void SDKLoginGuest(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KarmaSDK.getInstance().verseGuestLogin(UnityPlayerActivity.this, new VerseLoginCB() {
					@Override
					public void onVerseLoginFailed(int errorCode, String message) {
						
						JsonObject json = new JsonObject();
						json.addProperty("code",errorCode);
						json.addProperty("message",message);
						
						
						UnityPlayer.UnitySendMessage("SDKManager", "OnVisitorLoginFail", json.toString());
					}

					@Override
					public void onVerseLoginSuccess(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "OnVisitorLoginSuccess", message);
					}
				});
			}
		});
	}
	/**
	 * Same callback type and JSON shape as SDKLogin, with minor-account method names.
	 */
	public void SDKMinorAccountLogin(String minorName,String pass){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KarmaSDK.getInstance().minorAccountLogin(UnityPlayerActivity.this, minorName, pass , new VerseLoginCB() {
					@Override
					public void onVerseLoginFailed(int errorCode, String message) {
						
						JsonObject json = new JsonObject();
						json.addProperty("code",errorCode);
						json.addProperty("message",message);
						UnityPlayer.UnitySendMessage("SDKManager", "OnMinorAccountLoginFail", json.toString());
					}

					@Override
					public void onVerseLoginSuccess(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "OnMinorAccountLoginSuccess", message);
					}
				});
			}
		});
	}

	public String SDKModel() {

		return DeviceInfo.getModel(this);
	}

	public String SDKOS() {
			return DeviceInfo.getOs();
		}

	public String SDKOSVersion() {
		return DeviceInfo.getOsVersion(this);
	}

	/**
	 * Builds the order on the UI thread, then hands it to versePay; exactly one of cancel, fail or
	 * success is forwarded to Unity per callback.
	 */
	public void SDKPay(String sUserId, String sProductId, String sGoodsName, String extInfo, double dAmount, String notifyUrl, String sCurrency, String sPayId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UserOrder order = new UserOrder();
				order.setUserId(sUserId);
				order.setProductId(sProductId);
				order.setGoodsName(sGoodsName);
				order.setMarkMsg(extInfo);
				order.setAmount(dAmount);
				order.setNoticeUrl(notifyUrl);
				order.setCurrency(sCurrency);
				// sPayId is written both as the price description and, further down, as the pay
				// id.
				order.setPriceDesc(sPayId);
				order.setGiftType("");
				order.setPayType("inapp");
				order.setNoPlatformOrder(true);
				order.setPayId(sPayId);
				// extInfo may carry JSON with "orderId" and "productSn"; for example
				// {"orderId":"A1","productSn":"P9"} sets cpOrderId to A1 and productSn to P9.
				if (extInfo != null && !TextUtils.isEmpty(extInfo)) {
					try{
						JSONObject json = new JSONObject(extInfo);
						order.setCpOrderId(json.getString("orderId"));
						order.setProductSn(json.getString("productSn"));
					}catch (Exception e) {
						Logger.log("markMsg:" + extInfo + e.toString());
					}
				}
				order.setGiftType("1");
				// onPayCancel sends an empty string, so Unity tells a cancel apart only by the
				// method name.
				KarmaSDK.getInstance().versePay(UnityPlayerActivity.this, order, new VersePayCB() {

					@Override
					public void onPayCancel() {
						UnityPlayer.UnitySendMessage("SDKManager", "OnPurchaseCancel", "");
					}

					@Override
					public void onPayFail(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "OnPurchaseFail", message);
					}

					@Override
					public void onPaySuccess(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "OnPurchaseSuccess", message);
					}
				});
			}
		});
	}



	/**
	 * With camera permission missing, this only shows the permission prompt with request code 1
	 * and does not start the login; the class does not handle the permission result, so Unity must
	 * call this again once permission is granted.
	 */
	public void SDKQRCodeLogin() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(ContextCompat.checkSelfPermission(UnityPlayerActivity.this,Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED){
					ActivityCompat.requestPermissions(UnityPlayerActivity.this,new String[]{Manifest.permission.CAMERA},1);
				}else{
					KarmaSDK.getInstance().qrCodeLogin(UnityPlayerActivity.this, new VerseLoginCB() {
						@Override
						public void onVerseLoginFailed(int errorCode, String message) {
							
							JsonObject json = new JsonObject();
							json.addProperty("code",errorCode);
							json.addProperty("message",message);
							UnityPlayer.UnitySendMessage("SDKManager", "OnQRCodeLoginFail", json.toString());
						}

						@Override
						public void onVerseLoginSuccess(String message) {
							UnityPlayer.UnitySendMessage("SDKManager", "OnQRCodeLoginSuccess", message);
						}
					});
				}
			}
		});
	}
	/**
	 * Runs on the calling thread; the failure JSON holds only "code", and success sends an empty
	 * string.
	 */
	public void SDKReportInviteInfo(String code) {
		KarmaSDK.getInstance().checkVerseInviteInfo(this, code, new CheckInviteCB() {
			@Override
			public void onFail(int code, String msg) {
				JsonObject json = new JsonObject();
				json.addProperty("code",code);
				
				UnityPlayer.UnitySendMessage("SDKManager", "OnReportInviteCodeFailed", json.toString());
			}

			@Override
			public void onSuccess() {
				UnityPlayer.UnitySendMessage("SDKManager", "OnReportInviteCodeSuccess", "");
			}
		});
	}

	/**
	 * Failure JSON follows the shared code and message format; the success message is passed
	 * through unchanged.
	 */
	public void SDKRequestWebURL() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KarmaSDK.getInstance().requestWebURL(UnityPlayerActivity.this,new RequestWebUrlCB(){
					@Override
					public void getRequestWebUrlFail(int errorCode, String message) {
						
						JsonObject json = new JsonObject();
						json.addProperty("code",errorCode);
						json.addProperty("message",message);
						UnityPlayer.UnitySendMessage("SDKManager", "OnRequestWebURLFail", json.toString());
					}

					@Override
					public void getRequestWebUrlSucc(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "OnRequestWebURLSuccess", message);
					}
				});
			}
		});
	}

	/**
	 * Starts the reward-video SDK and then registers the init listener.
	 */
	public void SDKRewardVideoInit(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KarmaSDK.getInstance().initRewardVideo(UnityPlayerActivity.this);
				KarmaSDK.getInstance().setMaxInitListener(new MaxInitCB() {
					@Override
					public void onInitResult(String initSdkMsg) {
						// Both "1" (first init) and "2" (already initialized) are sent as
						// OnMopubInitSdkSuccess, with the code as the argument; any other value
						// sends nothing to Unity.
						if (initSdkMsg.equals("1")) {
							Log.i("Unity", "max 初始化成功" );
							UnityPlayer.UnitySendMessage("SDKManager", "OnMopubInitSdkSuccess", "1");
						} else 	if (initSdkMsg.equals("2")) {
							Log.i("Unity", "max 已经初始化过" );
							UnityPlayer.UnitySendMessage("SDKManager", "OnMopubInitSdkSuccess", "2");
						}
					}
				});
			}
		});

	}

	/**
	 * Synchronous and never throws to the caller: any failure is only logged, and the event is
	 * then not sent.
	 */
	public void SDKSendGameEvent(
			String sEventType, String sProductId, String sProductName,
			int nProductCount, int nPrice, int nAppCode, int nCurrencyType,
			String sCurrencyUnit, String sCurrencyCode, String sExtInfo,
			String sTransId, String sPlayerId, String sPlayerName, String sExtInfo2) {
		try {
			JsonObject extInfoJson = null;
			// sExtInfo must be a JSON object when present; an empty or null string leaves
			// extInfoJson null, and malformed JSON throws into the catch below.
			if (!TextUtils.isEmpty(sExtInfo)) {
				extInfoJson = new Gson().fromJson(sExtInfo,
						JsonObject.class);
			}

			// Adjust may not have an id yet at first; an empty result keeps the field empty, so a
			// later call retries the lookup.
			if (TextUtils.isEmpty(adid)) {
				adid = Adjust.getAdid();
			}

			// The cached adid goes into every event bean next to the caller's fields; only
			// sExtInfo is parsed, and all other values pass through unchanged.
			UploadDataBean dataBean = new UploadDataBean(this,
					sEventType, adid, sProductId,sProductName,
					nProductCount, nPrice, nAppCode, nCurrencyType,
					sCurrencyUnit, sCurrencyCode, extInfoJson,sTransId,sPlayerId ,sPlayerName,sExtInfo2);
			KarmaSDK.getInstance().sendGameEvent(this, dataBean);
		} catch (Exception e) {
			Logger.log(e.toString());
		}
	}
	/**
	 * area_number and type go to the SDK unchanged; results follow the shared code and message
	 * JSON on failure.
	 */
	public void SDKSendVerifyCode(String area_number,int type){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KarmaSDK.getInstance().sendCode(UnityPlayerActivity.this, area_number, type, new SendCodeCB() {
					@Override
					public void onSendCodeFailed(int errorCode,  String message) {
						
						JsonObject json = new JsonObject();
						json.addProperty("code",errorCode);
						json.addProperty("message",message);
						UnityPlayer.UnitySendMessage("SDKManager", "OnSendVerifyCodeFail", json.toString());
					}

					@Override
					public void onSendCodeSuccess(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "OnSendVerifyCodeSuccess", message);
					}
				});
			}
		});
	}

	/**
	 * Both strings must be non-null to share; otherwise only content is printed to standard
	 * output, and nothing is sent to Unity.
	 */
	public void SDKShowSysShare(String title, String content) {
		if (content != null && title != null) {
			KarmaSDK.getInstance().jumpSystemShare(this, title, content);
		} else {
			System.out.println("content===" + content);
		}
	}

	/**
	 * Unlike the one-off push, flagID stays an int here, and the separate id is what becomes the
	 * string key.
	 */
	public void SDKStartLocalPushEveryDay(int hourOfDay, int minute, int flagID, String title, String content, int id) {
		KarmaSDK.getInstance().startLocalPushEveryDay(this, hourOfDay, minute, flagID, title, content, id + "");
	}

	/**
	 * Each string goes into a DataBean setter on the UI thread, then submitData gets the bean
	 * together with requestId.
	 */
	public void SDKSubmitRoleInfo(String coins,String stageLevel,String createTime,String job,String unionName,String userId
			,String roleId,String roleName,String level,String vipTier,String serverId,String sceneName,String unionRole
			,String powerEvaluation,String eventType,String loginTime,int requestId,String advance,String sgLevel
			,String sgDate) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Several setters take a parameter with a different name, for example job goes to
				// setGameVersion and sceneName to setZoneName; keep this pairing in step with the
				// argument order the game uses.
				DataBean dataBean = new DataBean();
				dataBean.setBalance(coins);
				dataBean.setCastleLevel(stageLevel);
				dataBean.setCreateTime(createTime);
				dataBean.setGameVersion(job);
				dataBean.setPartyName(unionName);
				dataBean.setUserId(userId);
				dataBean.setRoleId(roleId);
				dataBean.setRoleName(roleName);
				dataBean.setRoleLevel(level);
				dataBean.setVip(vipTier);
				dataBean.setZoneId(serverId);
				dataBean.setZoneName(sceneName);

				// These four pay setters take unionRole, powerEvaluation, eventType and loginTime
				// in that order.
				dataBean.setPayAmount(unionRole);
				dataBean.setPayCurrency(powerEvaluation);
				dataBean.setPayGoodsName(eventType);
				dataBean.setPayTransId(loginTime);


				dataBean.setTotalCost(advance);
				dataBean.setCompleteSeason(sgLevel);
				dataBean.setFivestarHero(sgDate);
				
				// requestId is the only value passed beside the bean; no result is reported back
				// to Unity from here.
				KarmaSDK.getInstance().submitData(dataBean, requestId);
			}
		});
	}
		/**
		 * Returns "0" once the chooser has been started, and "1" when the file at path doesn't
		 * exist or any step throws. The text is copied to the clipboard only when copyText is true,
		 * and only after the chooser has started.
		 */
		public String SDKSystemShare(String text,String path,boolean copyText){
		try {
			// path must point to a file the app can read; a missing file falls through to return
			// "1" without an exception.
			File shareFile = new File(path);

			if (shareFile.exists()) {
				Uri uri;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(this, "com.dravavia.karmazombie.fileprovider", shareFile);
				} else {
					uri = Uri.fromFile(shareFile);
				}

				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				// Lets the app the user picks read the content URI for the length of the share.
				shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The chooser result comes back to onActivityResult under SHARECODE.
				startActivityForResult(Intent.createChooser(shareIntent, "分享"), SHARECODE);

				// Copying happens after the chooser call, so an exception from the chooser also
				// skips the clipboard.
				if (copyText) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

					ClipData clip = ClipData.newPlainText("Label", text);
					cmb.setPrimaryClip(clip);
				}
				return "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "1";
	}
	/**
	 * Logs in with a token kept by the SDK; the results follow the shared login JSON format.
	 */
	public void SDKTokenLogin() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KarmaSDK.getInstance().tokenLogin(UnityPlayerActivity.this, new VerseLoginCB() {
					@Override
					public void onVerseLoginFailed(int errorCode, String message) {
						
						JsonObject json = new JsonObject();
						json.addProperty("code",errorCode);
						json.addProperty("message",message);
						UnityPlayer.UnitySendMessage("SDKManager", "OnTokenLoginFail", json.toString());
					}

					@Override
					public void onVerseLoginSuccess(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "OnTokenLoginSuccess", message);
					}
				});
			}
		});
	}
	/**
	 * The new name goes to the SDK; failure gives JSON code and message, and success gives the raw
	 * message.
	 */
	public void SDKUpdateUserName(String username){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KarmaSDK.getInstance().verseSetUserName(UnityPlayerActivity.this, username, new SetUserNameCB() {
					@Override
					public void SetUserNameFail(int errorCode, String message) {
						
						JsonObject json = new JsonObject();
						json.addProperty("code",errorCode);
						json.addProperty("message",message);
						UnityPlayer.UnitySendMessage("SDKManager", "OnUpdateUserNameFail", json.toString());
					}

					@Override
					public void setUserNameSucc(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "OnUpdateUserNameSuccess", message);
					}
				});
			}
		});
	}

	/**
	 * Stores the version only in the GameVersion field and logs it; nothing else in this class
	 * reads that field.
	 */
	public void SetGameVersion(String gameVersion) {
		GameVersion = gameVersion;
		Log.d("UnityPlayerActivity", gameVersion);
	}

	/**
	 * Runs on the UI thread with the same type value 4 used by isAdValid and loadAd; show events
	 * arrive through the ADCB passed to loadAd.
	 */
	public void ShowAd(String adUnitId,String placement){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KarmaSDK.getInstance().showAd(4,adUnitId, placement);
			}
		});
	}


	/**
	 * Same field mapping as the other three customer-service methods: vipTier goes to castle
	 * level, unionName to create time, payAmount to total cost. Change all four together.
	 */
	public void ShowAllFaqs(String userId,String roleId,String level,String roleName,String vipTier,String unionName,String serverId,String payAmount){
		DataBean bean = new DataBean();
		bean.setUserId(userId);
		bean.setRoleId(roleId);
		bean.setRoleLevel(level);
		bean.setRoleName(roleName);
		bean.setCastleLevel(vipTier);
		bean.setCreateTime(unionName);
		bean.setZoneId(serverId);
		bean.setTotalCost(payAmount);
		KarmaSDK.getInstance().showCSAllFaqs(this, bean);
	}
	/**
	 * Passes section id 1 to the SDK as well as the bean.
	 */
	public void ShowCSFaqSection(String userId,String roleId,String level,String roleName,String vipTier,String unionName,String serverId,String payAmount){
		DataBean bean = new DataBean();
		bean.setUserId(userId);
		bean.setRoleId(roleId);
		bean.setRoleLevel(level);
		bean.setRoleName(roleName);
		bean.setCastleLevel(vipTier);
		bean.setCreateTime(unionName);
		bean.setZoneId(serverId);
		bean.setTotalCost(payAmount);
		KarmaSDK.getInstance().showCSFaqSection(this,1, bean);
	}
	public void ShowConversation (String userId,String roleId,String level,String roleName,String vipTier,String unionName,String serverId,String payAmount){
		DataBean bean = new DataBean();
		bean.setUserId(userId);
		bean.setRoleId(roleId);
		bean.setRoleLevel(level);
		bean.setRoleName(roleName);
		bean.setCastleLevel(vipTier);
		bean.setCreateTime(unionName);
		bean.setZoneId(serverId);
		bean.setTotalCost(payAmount);
		KarmaSDK.getInstance().showCSConversation(this, bean);
	}
	/**
	 * faqID selects the single FAQ; the bean fields follow the shared mapping.
	 */
	public void ShowSingleFaq(String userId,String roleId,String level,String roleName,String vipTier,String unionName,String serverId,String payAmount,String faqID){
		DataBean bean = new DataBean();
		bean.setUserId(userId);
		bean.setRoleId(roleId);
		bean.setRoleLevel(level);
		bean.setRoleName(roleName);
		bean.setCastleLevel(vipTier);
		bean.setCreateTime(unionName);
		bean.setZoneId(serverId);
		bean.setTotalCost(payAmount);
		KarmaSDK.getInstance().showCSSingleFaq(this, faqID,bean);
	}
	/**
	 * Uses the application context, so the toast does not keep a reference to this activity.
	 */
	public void ShowToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(UnityPlayerActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Topic names go to the SDK as given, with no result sent back to Unity.
	 */
	public void SubScriptToTopic(String topicName) {
		KarmaSDK.getInstance().subscriptToTopic(topicName);
	}
	public void UnSubScriptToTopic(String topicName) {
		KarmaSDK.getInstance().unsubscripteFromTopic(topicName);
	}
	// Quit Unity
	@Override protected void onDestroy ()
	{
		// The player is destroyed before super.onDestroy and before the SDK's onDestroy.
		mUnityPlayer.destroy();
		super.onDestroy();
		KarmaSDK.getInstance().onDestroy(this);
	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		// Unity pauses after the framework's onPause, and then the SDK is told.
		mUnityPlayer.pause();
		KarmaSDK.getInstance().onPause(this);
	}

	@Override
	protected void onRestart() {
		// Only the SDK receives onRestart; the player's onStart call runs after this.
		super.onRestart();
		KarmaSDK.getInstance().onRestart(this);
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		// Unity resumes after super.onResume, and then the SDK is told.
		mUnityPlayer.resume();
		KarmaSDK.getInstance().onResume(this);
	}

	/**
	 * finish() does not run onDestroy at once, and the process is killed straight after it, so the
	 * SDK's onDestroy is called here directly; the player's destroy is not called on this path.
	 */
	public void ExitGame(){
		finish();
		KarmaSDK.getInstance().onDestroy(this);
		Process.killProcess(Process.myPid());
		System.exit(0);
	}

	// Low Memory Unity
	@Override public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	// Trim Memory Unity
	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the critical running level reaches Unity; all other trim levels go only to the
		// framework.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
			mUnityPlayer.lowMemory();
		}
	}

	// Pass configuration changes to Unity
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Pass window focus changes to Unity
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Key Unity
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events go straight to Unity; every other key event goes through the
		// framework, which then calls onKeyDown or onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
		return mUnityPlayer.injectEvent(event);
			return super.dispatchKeyEvent(event);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns Unity's own result, so keys Unity does not consume fall back to the default
		// handling.
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches go only to Unity; the result tells the framework whether Unity used the event.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);  }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK sees every result first, including SHARECODE.
		KarmaSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
		switch (requestCode) {
			// Reports success for any resultCode, because the chooser's result code is not checked
			// here.
			case SHARECODE:
				UnityPlayer.UnitySendMessage("SDKManager", "OnSystemShareSuccess", "");
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent() calls see the newest one;
		// super.onNewIntent is not called.
		setIntent(intent);
		KarmaSDK.getInstance().onNewIntent(this, intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unity stops after super.onStop, and then the SDK is told.
		mUnityPlayer.stop();
		KarmaSDK.getInstance().onStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Unity starts after super.onStart, and then the SDK is told.
		mUnityPlayer.start();
		KarmaSDK.getInstance().onStart(this);
	}

	/**
	 * Synchronous check with the same type 4 as ShowAd; the result is returned to the caller, not
	 * sent by message.
	 */
	public boolean isAdValid(String adUnitId) {
		return KarmaSDK.getInstance().isAdValid(4,adUnitId);
	}

	/**
	 * Each ADCB event is forwarded under its own callback name, so the Unity object needs
	 * lower-case methods such as onAdLoaded.
	 */
	public void loadAd(String adUnitId, int index){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KarmaSDK.getInstance().loadAd(UnityPlayerActivity.this, new ADCB() {
					@Override
					public void onAdClicked(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "onAdClicked",message);
					}

					@Override
					public void onAdLoaded(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "onAdLoaded",message);
					}

					@Override
					public void onError(int errorCode, String errorMsg, String id) {
						
						// Errors reach Unity as JSON with "errorCode", "errorMsg" and
						// "placementId", unlike the "code" and "message" keys used elsewhere.
						JsonObject json = new JsonObject();
						json.addProperty("errorCode",errorCode);
						json.addProperty("errorMsg",errorMsg);
						json.addProperty("placementId",id);

						UnityPlayer.UnitySendMessage("SDKManager", "onError",json.toString());
					}

					@Override
					public void onLoggingImpression(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "onLoggingImpression",message);
					}

					@Override
					public void onMopubError(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "onMopubError",message);
					}

					@Override
					public void onRewardedVideoClosed(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "onRewardedVideoClosed",message);
					}

					@Override
					public void onRewardedVideoCompleted(String message) {
						UnityPlayer.UnitySendMessage("SDKManager", "onRewardedVideoCompleted",message);
					}
				},adUnitId, 4, index);
			}
		});
	}
	/**
	 * Called on the calling thread; the scene name goes to the SDK, and no result comes back.
	 */
	public void sceneComplete(String sceneName) {
		KarmaSDK.getInstance().sceneComplete(this, sceneName);
	}
}
