/*
 * Single shared entry point that the game calls for login, purchases, game data, local
 * notifications, rewarded ads, help desk and sharing. onCreate must run first: it keeps the
 * application context, loads manifest settings through DeviceInfo and starts Adjust. Server calls
 * go through request, which posts JSON on a new thread and hands the code, message and data back
 * on the main thread for each method to turn into the game's callback. A successful login stores
 * the token and starts PayUtils; submitData keeps the role data that versePay copies into orders
 * before Google Play takes over.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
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
import com.jaltevia.user.activity.ActivityTracker;
import com.jaltevia.user.pay.util.PayUtils;
import com.standin.ads.RewardedAdNetwork;
import com.standin.push.PushService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KarmaSDK {

    /**
     * Appended to the manifest base URL, with each endpoint name appended after it, so the base
     * URL needs a trailing slash.
     */
    static final String API = "nft-portal/sdk/api/v1/";
    /**
     * Request code that onActivityResult matches to recognise the QR scanner's result.
     */
    private static final int QR_SCAN_CODE = 10001;
    /**
     * Preferences file that records scheduled notification flag ids, grouped by repeat kind.
     */
    private static final String PUSH_SP = "KarmaLocalPush";

    /**
     * Starts as an empty bean, so orders placed before the first submitData carry null role
     * fields.
     */
    public static DataBean mDataBean = new DataBean();

    private static KarmaSDK instance;

    /**
     * Application context from onCreate; null before it, and EventLogger uses it in preference to
     * any context it is given.
     */
    private Context mContext;
    /**
     * Created lazily from the application context on first use and reused after that.
     */
    private OrderDatabase database;
    /**
     * Only set to true, by a successful login.
     */
    private boolean isCheckLoginSuc;
    private final Map<String, Boolean> payTransIdMap = new ConcurrentHashMap<>();
    /**
     * CopyOnWriteArrayList lets readers iterate while another thread adds entries.
     */
    private final List<SkuDetails> googlePriceList = new CopyOnWriteArrayList<>();
    /**
     * Callback of the latest qrCodeLogin call; a second call before the scan returns replaces the
     * first.
     */
    private VerseLoginCB qrLoginCB;
    private MaxInitCB maxInitCB;
    /**
     * Callback of the latest loadAd call; every ad unit reports to it.
     */
    private ADCB adCB;

    // 服务器返回：code为strings[74]，message为strings[214]，数据在data中
    private interface Reply {
        void onResult(int code, String message, JSONObject data);
    }

    /**
     * Used where the game gets no callback: the server reply is only logged.
     */
    private static final Reply LOG_REPLY = new Reply() {
        @Override
        public void onResult(int code, String message, JSONObject data) {
            Logger.debug("KarmaSDK", code + "," + message + "," + data);
        }
    };

    /**
     * Synchronized so two threads asking at once get the same instance.
     */
    public static synchronized KarmaSDK getInstance() {
        if (instance == null) {
            instance = new KarmaSDK();
        }
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Uses the application context so the database holds no activity; once created, later calls
     * ignore their context argument.
     */
    public synchronized OrderDatabase getDatabase(Context context) {
        if (database == null) {
            database = new OrderDatabase(context.getApplicationContext());
        }
        return database;
    }

    public boolean isCheckLoginSuc() {
        return isCheckLoginSuc;
    }

    public Map<String, Boolean> getPayTransIdMap() {
        return payTransIdMap;
    }

    public List<SkuDetails> getGooglePriceList() {
        return googlePriceList;
    }

    // ---------------- 生命周期 ----------------

    public void onCreate(Activity activity) {
        // Must run before any other call: DeviceInfo.init has to read the Adjust token from the
        // manifest before Adjust.onCreate uses it, and request and EventLogger rely on mContext.
        mContext = activity.getApplicationContext();
        ActivityTracker.getInstance().register(activity);
        DeviceInfo.init(mContext);
        Adjust.onCreate(new AdjustConfig(mContext, DeviceInfo.getAdjustToken(), AdjustConfig.ENVIRONMENT_PRODUCTION));
    }

    public void onStart(Activity activity) {
        Logger.debug("KarmaSDK", "onStart " + activity);
    }

    public void onRestart(Activity activity) {
        Logger.debug("KarmaSDK", "onRestart " + activity);
    }

    public void onResume(Activity activity) {
        // PayUtils.onResume runs on every resume, after Adjust is told the app is in front.
        Adjust.onResume();
        PayUtils.onResume();
    }

    public void onPause(Activity activity) {
        Adjust.onPause();
    }

    public void onStop(Activity activity) {
        Logger.debug("KarmaSDK", "onStop " + activity);
    }

    public void onDestroy(Activity activity) {
        // Any activity's onDestroy disposes PayUtils, not only the last one.
        PayUtils.dispose();
    }

    public void onNewIntent(Activity activity, Intent intent) {
        // Only intents carrying a data URI are passed to Adjust, as deep links.
        if (intent.getData() != null) {
            Adjust.appWillOpenUrl(intent.getData(), activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or with no pending QR login, are ignored, so the host
        // can forward every result here.
        if (requestCode == QR_SCAN_CODE && qrLoginCB != null) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The scanned text is sent as the ticket for user/qrcode, which then behaves like
                // any other login.
                login("user/qrcode", body("ticket", data.getStringExtra("SCAN_RESULT")), qrLoginCB);
            } else {
                // On cancel the activity result code, 0 for RESULT_CANCELED, is passed as the
                // error code.
                qrLoginCB.onVerseLoginFailed(resultCode, "scan cancelled");
            }
        }
    }

    // ---------------- 服务器请求 ----------------

    private static JSONObject body(String... keyValues) {
        // Takes alternating keys and values, e.g. body("email", e, "password", p) gives
        // {"email":e,"password":p}. An odd count throws on the missing value, which is caught and
        // logged, so the object keeps the pairs before it; a null value leaves its key out.
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                object.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return object;
    }

    private static void runOnMain(Runnable runnable) {
        // Posts to the main looper, so the runnable runs later even when the caller is already on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // 后台线程请求服务器，结果回到主线程
    private void request(final String path, final JSONObject body, final Reply reply) {
        // One new thread per call, so replies to several calls can arrive in any order.
        new Thread() {
            @Override
            public void run() {
                JSONObject res = ResponseBuilder.postJson(DeviceInfo.getBaseUrl() + API + path, body.toString(), mContext);
                // The transport status and body are read under StringTable keys from the postJson
                // result.
                int code = res.optInt(StringTable.strings[26]);
                String message = res.optString(StringTable.strings[27]);
                // Starts empty so reply handlers can call opt methods on data without a null
                // check.
                JSONObject data = new JSONObject();
                // Only a transport status of 200 makes the body be parsed; its own code and
                // message then replace the transport ones and data is taken when present.
                // Otherwise the transport status and message reach the caller with empty data.
                if (code == 200) {
                    try {
                        JSONObject answer = new JSONObject(message);
                        code = answer.optInt(StringTable.strings[74]);
                        message = answer.optString(StringTable.strings[214]);
                        if (answer.optJSONObject("data") != null) {
                            data = answer.optJSONObject("data");
                        }
                    } catch (Exception e) {
                        // A body that is not valid JSON is reported as code 400 with the parse
                        // error as message.
                        code = 400;
                        message = e.toString();
                    }
                }
                // Final copies so the main-thread runnable can capture them.
                final int fCode = code;
                final String fMessage = message;
                final JSONObject fData = data;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        reply.onResult(fCode, fMessage, fData);
                    }
                });
            }
        }.start();
    }

    // ---------------- 初始化 ----------------

    public void initActivityV2(Activity activity, final InitCB cb) {
        // The init call sends an empty body; its reply carries the pre-registration items and key.
        request("init", new JSONObject(), new Reply() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                // Any code but 200 fails without passing the code or message to the game.
                if (code != 200) {
                    cb.onInitFailed();
                    return;
                }
                List<String> items = new ArrayList<>();
                JSONArray array = data.optJSONArray("preRegistItems");
                // A missing array leaves the list empty instead of failing.
                for (int i = 0; array != null && i < array.length(); i++) {
                    items.add(array.optString(i));
                }
                // A missing preRegistKey is stored as "".
                DeviceInfo.setPreRegist(items, data.optString("preRegistKey"));
                cb.onInitSuccess();
            }
        });
    }

    // ---------------- 账号 ----------------

    // 登录成功：保存token，记录登录状态，开始等待登录的支付任务
    private void login(String path, JSONObject body, final VerseLoginCB cb) {
        // Shared by every login route; the path picks the server endpoint and the body carries the
        // credentials.
        request(path, body, new Reply() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                if (code != 200) {
                    cb.onVerseLoginFailed(code, message);
                    return;
                }
                // token and tokenHead go to the KarmaCache store; a missing field is stored as "".
                EventLogger.saveCache(mContext, "token", data.optString("token"));
                EventLogger.saveCache(mContext, "tokenHead", data.optString("tokenHead"));
                isCheckLoginSuc = true;
                // The PayUtils environment is set up before unconsumed purchases are checked, and
                // both happen before the game hears of success.
                PayUtils.initInAppEnvironment(mContext);
                PayUtils.checkUnConsumeItems(mContext);
                cb.onVerseLoginSuccess(data.toString());
            }
        });
    }

    public void verseLogin(Activity activity, String email, String password, VerseLoginCB cb) {
        login("user/login", body("email", email, "password", password), cb);
    }

    public void verseGuestLogin(Activity activity, VerseLoginCB cb) {
        // Uses the UUID from DeviceInfo.init; before init it is null and the key is left out of
        // the body.
        login("user/guest", body("deviceId", DeviceInfo.getDeviceId()), cb);
    }

    public void tokenLogin(Activity activity, VerseLoginCB cb) {
        // Sends an empty body.
        login("user/token", new JSONObject(), cb);
    }

    public void minorAccountLogin(Activity activity, String minorName, String password, VerseLoginCB cb) {
        login("user/minor", body("name", minorName, "password", password), cb);
    }

    // 扫码登录：先打开扫码，扫到的内容在onActivityResult中发给服务器
    public void qrCodeLogin(Activity activity, VerseLoginCB cb) {
        // The callback is kept until onActivityResult, which the host activity must forward.
        // Without a scanner app for this action, startActivityForResult throws
        // ActivityNotFoundException.
        qrLoginCB = cb;
        activity.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), QR_SCAN_CODE);
    }

    public void register(Activity activity, String email, String password, final RegisterCB cb) {
        request("user/register", body("email", email, "password", password), new Reply() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                if (code == 200) {
                    cb.onRegisterSuccess(data.toString());
                } else {
                    cb.onRegisterFailed(code, message);
                }
            }
        });
    }

    public void sendCode(Activity activity, String address, int type, final SendCodeCB cb) {
        // type is sent as its decimal string, so 2 becomes "2".
        request("user/code", body("address", address, "type", String.valueOf(type)), new Reply() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                if (code == 200) {
                    // Success passes the server message, not the data.
                    cb.onSendCodeSuccess(message);
                } else {
                    cb.onSendCodeFailed(code, message);
                }
            }
        });
    }

    public void verseBind(Activity activity, String email, String password, final VerseBindCB cb) {
        request("user/bind", body("email", email, "password", password), new Reply() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                if (code == 200) {
                    cb.onVerseBindSuccess(data.toString());
                } else {
                    cb.onVerseBindFailed(code, message);
                }
            }
        });
    }

    public void verseSetUserName(Activity activity, String userName, final SetUserNameCB cb) {
        request("user/name", body("userName", userName), new Reply() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                if (code == 200) {
                    cb.setUserNameSucc(data.toString());
                } else {
                    cb.SetUserNameFail(code, message);
                }
            }
        });
    }

    public void verseGetUserInfo(Activity activity, final UserInfoCB cb) {
        request("user/info", new JSONObject(), new Reply() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                if (code == 200) {
                    cb.getUserInfoSucc(data.toString());
                } else {
                    cb.getUserInfoFail(code, message);
                }
            }
        });
    }

    public void verseGetCpToken(Activity activity, final CPTokenCB cb) {
        request("user/cptoken", new JSONObject(), new Reply() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                if (code == 200) {
                    // Only the cpToken field of data reaches the game, "" if missing.
                    cb.getCpTokenSucc(data.optString("cpToken"));
                } else {
                    cb.getCpTokenFail(code, message);
                }
            }
        });
    }

    public void requestWebURL(Activity activity, final RequestWebUrlCB cb) {
        request("user/weburl", new JSONObject(), new Reply() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                if (code == 200) {
                    // Only the url field of data reaches the game, "" if missing.
                    cb.getRequestWebUrlSucc(data.optString("url"));
                } else {
                    cb.getRequestWebUrlFail(code, message);
                }
            }
        });
    }

    // ---------------- 邀请 ----------------

    public void getVerseInviteCode(Activity activity, final InviteCB cb) {
        request("invite/code", new JSONObject(), new Reply() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                if (code == 200) {
                    // Either value is "" when the server omits it.
                    cb.onSuccess(data.optString("inviteCode"), data.optString("inviteUrl"));
                } else {
                    cb.onFailed(code, message);
                }
            }
        });
    }

    public void checkVerseInviteInfo(Activity activity, String inviteCode, final CheckInviteCB cb) {
        // The game learns only success or the failure code and message.
        request("invite/report", body("inviteCode", inviteCode), new Reply() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                if (code == 200) {
                    cb.onSuccess();
                } else {
                    cb.onFail(code, message);
                }
            }
        });
    }

    // ---------------- 支付 ----------------

    public void versePay(final Activity activity, final UserOrder order, final VersePayCB cb) {
        // A 14-digit time part followed by, say, 483920 gives a 20-digit id; the random part is
        // always 100000 to 999999, so the length never changes.
        order.setTransId(DeviceInfo.formatTime("yyyyMMddHHmmss", DeviceInfo.getTimestamp())
                + (100000 + new Random().nextInt(900000)));
        order.setSdkId(UUID.randomUUID().toString());
        // The app's display label, stored on the order.
        order.setAppName(String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager())));
        order.setLanguage(DeviceInfo.getLanguage());
        // Role data comes from the last submitData; before any call these are null.
        order.setServerId(mDataBean.getZoneId());
        order.setGameVersion(mDataBean.getGameVersion());
        order.setCastleLevel(mDataBean.getCastleLevel());
        order.setRoleId(mDataBean.getRoleId());
        order.setRoleLevel(mDataBean.getRoleLevel());
        // Saved before billing starts, so the order is on record even if the flow is abandoned.
        // The preference key below is the one-item list as text, e.g. [gem_100], so a second order
        // for the same product replaces the first entry.
        getDatabase(activity).saveOrder(order);
        // 谷歌回调的商品列表为purchase.getSkus().toString()，与此key一致
        EventLogger.putSpString(activity, "KarmaGPV3Pay",
                Collections.singletonList(order.getProductId()).toString(), new Gson().toJson(order));

        // A new billing client per purchase. Each OK purchase is handed to PayUtils with this
        // order before the game hears of success, so cb fires once per purchase in the update.
        final BillingClient client = BillingClient.newBuilder(activity).enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            for (Purchase purchase : purchases) {
                                PayUtils.TaskUploadGooglePayByConsume(order, purchase.getOrderId(),
                                        purchase.getOriginalJson(), order.getGameVersion(), order.getCastleLevel(),
                                        order.getRoleId(), order.getRoleLevel(), purchase);
                                payResult(cb, BillingClient.BillingResponseCode.OK, purchase.getOrderId());
                            }
                        } else {
                            // USER_CANCELED maps to onPayCancel and other codes to onPayFail with
                            // Play's debug message.
                            payResult(cb, result.getResponseCode(), result.getDebugMessage());
                        }
                    }
                }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The connection is closed before reporting, so this client gets no further
                // updates.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    client.endConnection();
                    payResult(cb, result.getResponseCode(), result.getDebugMessage());
                    return;
                }
                // Only this order's product is queried, under the order's payType.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(order.getProductId()))
                        .setType(order.getPayType()).build();
                client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result,
                                                     List<com.android.billingclient.api.SkuDetails> list) {
                        // A failed query and an empty result both become ITEM_UNAVAILABLE,
                        // reported as onPayFail.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK
                                || list == null || list.isEmpty()) {
                            payResult(cb, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                                    "product not found: " + order.getProductId());
                            return;
                        }
                        // 订单号放在账号和角色标识的#之后，补单时据此找回订单
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(list.get(0))
                                .setObfuscatedAccountId(order.getUserId() + "#" + order.getTransId())
                                .setObfuscatedProfileId(order.getPayId() + "#" + order.getTransId())
                                .build();
                        // When the launch succeeds nothing is reported here; the outcome comes
                        // through the purchases listener.
                        BillingResult launch = client.launchBillingFlow(activity, flowParams);
                        if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            payResult(cb, launch.getResponseCode(), launch.getDebugMessage());
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is only logged.
                Logger.debug("KarmaSDK", "pay billing disconnected");
            }
        });
    }

    private static void payResult(final VersePayCB cb, final int code, final String message) {
        // Always delivers on the main thread: OK maps to success, USER_CANCELED to cancel and
        // everything else to failure; on success the message is the Play order id.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (code == BillingClient.BillingResponseCode.OK) {
                    cb.onPaySuccess(message);
                } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    cb.onPayCancel();
                } else {
                    cb.onPayFail(message);
                }
            }
        });
    }

    // ---------------- 游戏数据 ----------------

    public void sendGameEvent(Context context, UploadDataBean dataBean) {
        try {
            // Gson output is parsed again into org.json for request; the reply is only logged.
            request("game/event", new JSONObject(new Gson().toJson(dataBean)), LOG_REPLY);
        } catch (Exception e) {
            Logger.error("sendGameEvent:" + e.toString());
        }
    }

    public void submitData(DataBean dataBean, int requestId) {
        // Stored before the request is sent, so versePay uses the new role data even if the upload
        // fails.
        mDataBean = dataBean;
        try {
            JSONObject role = new JSONObject(new Gson().toJson(dataBean));
            // requestId is added beside the bean's fields in the same JSON object.
            role.put("requestId", requestId);
            request("game/role", role, LOG_REPLY);
        } catch (Exception e) {
            Logger.error("submitData:" + e.toString());
        }
    }

    public void sceneComplete(Activity activity, String sceneName) {
        // Sent as an SDK event with no code and category Scene.
        EventLogger.logEvent(activity, "sceneComplete", null, "Scene", sceneName);
    }

    // ---------------- 本地推送 ----------------

    private static void remember(Context context, String key, String flagId, boolean add) {
        // getSpSet returns a copy, so the change only takes effect when written back below; adding
        // an existing id or removing an absent one changes nothing.
        Set<String> flags = EventLogger.getSpSet(context, PUSH_SP, key);
        if (add) {
            flags.add(flagId);
        } else {
            flags.remove(flagId);
        }
        EventLogger.putSpSet(context, PUSH_SP, key, flags);
    }

    // day天又afterTime秒之后提醒一次
    public void localPush(Context context, int day, String title, String content, int afterTime, String flagId) {
        // The delay uses long arithmetic, since day 30 alone is 2,592,000,000 ms, past int range.
        // flagId must be a decimal int because it is also parsed as the notification id; otherwise
        // parseInt throws before anything is scheduled or recorded.
        LocalPushReceiver.schedule(context, LocalPushReceiver.ONCE, flagId, day * 86400000L + afterTime * 1000L, 0,
                title, content, Integer.parseInt(flagId));
        // Recorded so cancelAllLocalPushOnce can find it later.
        remember(context, LocalPushReceiver.ONCE, flagId, true);
    }

    public void cancelLocalPushOnce(Context context, String flagId) {
        LocalPushReceiver.cancel(context, LocalPushReceiver.ONCE, flagId);
        remember(context, LocalPushReceiver.ONCE, flagId, false);
    }

    public void cancelAllLocalPushOnce(Context context) {
        // Each getSpSet call returns a fresh copy, so removals inside the loop do not disturb this
        // iteration.
        for (String flagId : EventLogger.getSpSet(context, PUSH_SP, LocalPushReceiver.ONCE)) {
            cancelLocalPushOnce(context, flagId);
        }
    }

    // 每天hourOfDay:minute提醒
    public void startLocalPushEveryDay(Context context, int hourOfDay, int minute, int flagID, String title,
                                       String content, String id) {
        // Finds the next hourOfDay:minute in the device's time zone. At 21:00 a request for 20:30
        // is already past, so it moves to tomorrow and the first delay is 23.5 hours; a time
        // exactly equal to now also moves a day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        String flagId = String.valueOf(flagID);
        // The first delay is followed by a 24-hour repeat. flagID keys the schedule and the stored
        // record, while id is parsed as the notification id and must be a decimal int.
        LocalPushReceiver.schedule(context, LocalPushReceiver.EVERY_DAY, flagId,
                calendar.getTimeInMillis() - System.currentTimeMillis(), 86400000L, title, content, Integer.parseInt(id));
        remember(context, LocalPushReceiver.EVERY_DAY, flagId, true);
    }

    public void cancelLocalPushEveryDay(Context context, String flagId) {
        LocalPushReceiver.cancel(context, LocalPushReceiver.EVERY_DAY, flagId);
        remember(context, LocalPushReceiver.EVERY_DAY, flagId, false);
    }

    public void cancelAllLocalPushEveryDay(Context context) {
        for (String flagId : EventLogger.getSpSet(context, PUSH_SP, LocalPushReceiver.EVERY_DAY)) {
            cancelLocalPushEveryDay(context, flagId);
        }
    }

    // ---------------- 推送 ----------------

    public String getFCMToken(Context context) {
        // The context argument is not used.
        return PushService.getToken();
    }

    public void subscriptToTopic(String topic) {
        PushService.subscribeToTopic(topic);
    }

    public void unsubscripteFromTopic(String topic) {
        PushService.unsubscribeFromTopic(topic);
    }

    // ---------------- 激励视频 ----------------

    private final RewardedAdNetwork.Listener adListener = new RewardedAdNetwork.Listener() {
        // One listener serves every ad unit, and every event goes to adCB from the latest loadAd,
        // with the ad unit id as message.
        @Override
        public void onLoaded(String adUnitId) {
            adCB.onAdLoaded(adUnitId);
        }

        @Override
        public void onLoadFailed(String adUnitId, int code, String message) {
            adCB.onError(code, message, adUnitId);
        }

        @Override
        public void onImpression(String adUnitId) {
            adCB.onLoggingImpression(adUnitId);
        }

        @Override
        public void onRewarded(String adUnitId, String placement) {
            // Completion passes the placement, not the ad unit id.
            adCB.onRewardedVideoCompleted(placement);
        }

        @Override
        public void onClosed(String adUnitId) {
            adCB.onRewardedVideoClosed(adUnitId);
        }
    };

    public void initRewardVideo(Activity activity) {
        // maxInitCB must be set before the result arrives or the result is dropped; "1" means
        // first initialisation, "2" a repeat.
        RewardedAdNetwork.initialize(activity, new RewardedAdNetwork.InitListener() {
            @Override
            public void onInitialized(boolean firstTime) {
                if (maxInitCB != null) {
                    maxInitCB.onInitResult(firstTime ? "1" : "2");
                }
            }
        });
    }

    public void setMaxInitListener(MaxInitCB cb) {
        maxInitCB = cb;
    }

    public void loadAd(Activity activity, ADCB cb, String adUnitId, int adType, int index) {
        // adType and index are not used, and this callback replaces the one for every ad unit.
        adCB = cb;
        RewardedAdNetwork.load(adUnitId, adListener);
    }

    public boolean isAdValid(int adType, String adUnitId) {
        // adType is ignored; readiness is checked by ad unit id only.
        return RewardedAdNetwork.isReady(adUnitId);
    }

    public void showAd(int adType, String adUnitId, String placement) {
        // When show returns false the game gets error -1 with "ad not ready", provided loadAd has
        // set a callback.
        if (!RewardedAdNetwork.show(adUnitId, placement, adListener) && adCB != null) {
            adCB.onError(-1, "ad not ready", adUnitId);
        }
    }

    // ---------------- 客服 ----------------

    private void openHelpDesk(Activity activity, String page, DataBean bean) {
        // page is appended to the manifest help-desk URL, then the bean's fields as query
        // parameters; page "section/3" gives the help-desk URL followed by section/3 and the
        // query.
        Uri uri = Uri.parse(DeviceInfo.getCsUrl() + page).buildUpon()
                .appendQueryParameter("appId", DeviceInfo.getAppId(activity))
                .appendQueryParameter("userId", bean.getUserId())
                .appendQueryParameter("roleId", bean.getRoleId())
                .appendQueryParameter("roleLevel", bean.getRoleLevel())
                .appendQueryParameter("roleName", bean.getRoleName())
                .appendQueryParameter("castleLevel", bean.getCastleLevel())
                .appendQueryParameter("createTime", bean.getCreateTime())
                .appendQueryParameter("zoneId", bean.getZoneId())
                .appendQueryParameter("totalCost", bean.getTotalCost())
                .build();
        // Opened with ACTION_VIEW, so a browser or a matching app shows it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void showCSAllFaqs(Activity activity, DataBean bean) {
        openHelpDesk(activity, "faqs", bean);
    }

    public void showCSFaqSection(Activity activity, int section, DataBean bean) {
        openHelpDesk(activity, "section/" + section, bean);
    }

    public void showCSConversation(Activity activity, DataBean bean) {
        openHelpDesk(activity, "conversation", bean);
    }

    public void showCSSingleFaq(Activity activity, String faqId, DataBean bean) {
        openHelpDesk(activity, "faq/" + faqId, bean);
    }

    public void getUnreadMessageCount(Activity activity, final CSUnReadCountCB cb) {
        request("cs/unread", new JSONObject(), new Reply() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                if (code == 200) {
                    // count is 0 if missing; on failure the game gets no call and the error is
                    // only logged.
                    cb.onResult(data.optInt("count"));
                } else {
                    Logger.error("getUnreadMessageCount:" + code + "," + message);
                }
            }
        });
    }

    // ---------------- 分享、二维码、商店 ----------------

    public void jumpSystemShare(Activity activity, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // The title is used both as the subject and as the chooser heading.
        activity.startActivity(Intent.createChooser(intent, title));
    }

    // 生成size*size的二维码，logo可读时画在中间，保存为外部文件目录下的QRCode.png
    public boolean createQRCodeBitmap(Context context, String text, int size, String logoPath) {
        try {
            // Level H error correction tolerates a covered centre, which leaves room for the logo;
            // margin 1 keeps a one-module quiet zone.
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            // Row-major copy: pixel (x, y) goes to index y*size+x, black for set modules.
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            Bitmap logo = TextUtils.isEmpty(logoPath) ? null : BitmapFactory.decodeFile(logoPath);
            if (logo != null) {
                // The logo is scaled to a fifth of the side and centred, e.g. size 500 gives a
                // 100-pixel logo at offset 200,200. An unreadable logo path leaves the plain code.
                int logoSize = size / 5;
                int[] logoPixels = new int[logoSize * logoSize];
                Bitmap.createScaledBitmap(logo, logoSize, logoSize, true)
                        .getPixels(logoPixels, 0, logoSize, 0, 0, logoSize, logoSize);
                bitmap.setPixels(logoPixels, 0, logoSize, (size - logoSize) / 2, (size - logoSize) / 2, logoSize, logoSize);
            }
            // Overwrites any earlier QRCode.png; the method returns false on any exception,
            // including encoding errors.
            FileOutputStream out = new FileOutputStream(new File(context.getExternalFilesDir(null), "QRCode.png"));
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return saved;
        } catch (Exception e) {
            Logger.error("createQRCodeBitmap:" + e.toString());
            return false;
        }
    }

    public void goMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // Falls back to the Play Store web page when no app handles market URIs.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }
}
