/*
 * Coordinates one shared Play Billing client with a set of static flags that drive several
 * background jobs. These jobs fetch product ids from the backend and then query in-app and
 * subscription price details, scan for unconsumed or unacknowledged purchases after login, and
 * check pre-registration reward purchases on resume. Each job is a PayTask that execRunnable runs
 * at once when the client is connected. Otherwise initGpService reconnects, and its setup callback
 * re-executes whichever stored tasks are still pending. Purchases that are found are matched to a
 * stored order, cached JSON or developer payload, logged as pay events, and reported through an
 * encrypted POST, and they are consumed after an HTTP 200 reply. The price flow runs in this
 * order: initInAppEnvironment, queryKarmaServer, startInappQuery, finishInappQuery,
 * startSubsQuery, finishSubsQuery, handleGooglePriceList.
 */
package com.jaltevia.user.pay.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.PlatformInfoBean;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.DeviceInfo;
import com.jaltevia.core.EncryptUtils;
import com.jaltevia.core.EventLogger;
import com.jaltevia.core.JsonUtils;
import com.jaltevia.core.Logger;
import com.jaltevia.core.Md5Utils;
import com.jaltevia.core.ResponseBuilder;
import com.jaltevia.core.RsaUtils;
import com.jaltevia.core.StringTable;
import com.jaltevia.user.activity.ActivityTracker;
import com.jaltevia.user.login.HttpUtils;
import com.jaltevia.user.login.PayTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {

    private static String TAG = PayUtils.class.getSimpleName();
    /**
     * The single client shared by every job. It is created lazily by initGpService, or by the
     * in-app query when missing, and dispose sets it back to null.
     */
    private static BillingClient billingClient;
    /**
     * Holds the last context given to initGpService or initInAppEnvironment. Reconnects, token
     * lookups and the product fetch all read it, and initGpService overwrites it even with null.
     */
    private static Context mContext;
    /**
     * Set when the in-app detail query has completed or been abandoned. Together with
     * isQuerySubsFinish it makes initInAppEnvironment return early, and it stops the setup
     * callback from re-running the in-app task.
     */
    private static boolean isQueryInappFinish;
    /**
     * Set by finishSubsQuery, by handleGooglePriceList, by an empty product list, or by a
     * non-retriable setup failure.
     */
    private static boolean isQuerySubsFinish;
    /**
     * Set by initInAppEnvironment to block overlapping calls. It is cleared only in
     * handleGooglePriceList, so it stays true when no details were collected.
     */
    private static boolean isQuerying;

    /**
     * Becomes true when the login purchase scan finishes or throws, when setCheckUnconsumeDisable
     * is called, or when billing setup fails for a non-service reason.
     */
    private static boolean isCheckUnconsumeFinish;

    //谷歌服务连接状态
    private static boolean isConnect;
    //查询海外货币Task
    private static PayTask queryInappRunnable;
    /**
     * Holds the pending subscription detail task so the setup callback can re-execute it after a
     * reconnect. finishSubsQuery clears it.
     */
    private static PayTask querySubsRunnable;
    //排查未消耗订单Task
    private static PayTask checkConsumeRunnable;

    /**
     * Re-entry guards that are true while a detail query is in flight. Each response callback
     * clears its own guard first, so that a retry after a reconnect is allowed to run.
     */
    private static boolean isQueryInappRunnable;
    private static boolean isQuerySubsRunnable;
    /**
     * Product ids from the backend, split by goodsType. These lists are appended to by
     * queryKarmaServer and are never cleared in this class.
     */
    private static ArrayList<String> skuList = new ArrayList<>();
    private static ArrayList<String> subsList = new ArrayList<>();

    /**
     * Content type sent with every POST that connectServiceForPay makes.
     */
    private final static String CONTENT_TYPE_JSON = "application/json;charset=UTF-8";

    //预注册任务
    private static PayTask queryPreRegistRunnable;
    //是否进行预注册查询
    private static boolean isQueryPreRegistIng;

    public static void queryItemsInfo() {
    }

    //携带加密的设备信息向支付服务发送POST请求
    public static JSONObject connectServiceForPay(String path, Object paras, Context context) {

        // The auth values come from the static mContext, not from the context parameter. They
        // therefore depend on initGpService or initInAppEnvironment having stored a context first.
        // Head and token are joined and passed as one string to the HttpUtils connection builders.
        String token = EventLogger.getCache(mContext, "token");
        String head = EventLogger.getCache(mContext, "tokenHead");

        HttpURLConnection httpConn = null;
        String errorMsg;
        try {
            // Missing arguments do not throw. They produce a 400 response object from
            // ResponseBuilder, so callers always receive a JSONObject to inspect.
            if (context == null) {
                return ResponseBuilder.build(400,
                        StringTable.strings[243], path,
                        "", "");
            }
            if (path == null) {
                return ResponseBuilder.build(400,
                        StringTable.strings[244], path,
                        "", "");
            }
            // Device details are gathered into JSON, then encrypted, Base64-encoded and stripped
            // of line breaks. Android's Base64.DEFAULT wraps output every 76 characters, so
            // stripping makes the value passed to the connection builder a single line.
            JSONObject object = new JSONObject();
            object.put(StringTable.strings[31], DeviceInfo.getAppId(context));
            object.put(StringTable.strings[36], DeviceInfo.getChannelId(context));
            object.put("bundleId", context.getPackageName());
            object.put("packageVersion", DeviceInfo.getPackageVersion(context, false));
            object.put(StringTable.strings[123], DeviceInfo.getOsVersion());
            object.put(StringTable.strings[107], DeviceInfo.getNetworkType(context));
            object.put(StringTable.strings[67], DeviceInfo.getLanguage());
            object.put("model", DeviceInfo.getModel(context));
            object.put(StringTable.strings[122], DeviceInfo.getScreenSize(context));
            object.put(StringTable.strings[45], DeviceInfo.getDeviceId());
            object.put("idfa", "");
            object.put("idfv", "");
            object.put("imsi", DeviceInfo.getImsi(context));
            object.put("sdkVersion", DeviceInfo.getSdkVersion());
            object.put("isSimulate", DeviceInfo.isSimulator());
            byte[] deviceEncrypted = EncryptUtils.encrypt(object.toString(), "UTF-8");
            String deviceNaked = Base64.encodeToString(deviceEncrypted, Base64.DEFAULT);
            deviceNaked = deviceNaked.replaceAll("\r|\n", "");
            // The HTTPS builder is used only for paths beginning with "https:". Any other scheme,
            // including "http:", goes through the plain builder.
            if (path.startsWith("https:")) {
                httpConn = HttpUtils.createHttpsConnection(path, "POST",
                        deviceNaked,
                        head + token, CONTENT_TYPE_JSON);
            } else {
                httpConn = HttpUtils.createHttpConnection(path, "POST",
                        deviceNaked,
                        head + token, CONTENT_TYPE_JSON);
            }
            // The connection is opened before the body is written. The body is paras.toString()
            // encoded as UTF-8; in this class paras is always a JSONObject. A null paras throws
            // here and ends up as a 400 response in the catch.
            httpConn.connect();
            DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
            //添加上参数
            dos.write(paras.toString().getBytes("UTF-8"));
            dos.flush();
            dos.close();
            //取得返回的数据
            int statusCode = httpConn.getResponseCode();
            // Only an exact 200 reads the body. Any other status, including other 2xx codes,
            // returns that status with a fixed message from StringTable, and the response body is
            // not read.
            if (statusCode == 200) {
                InputStream inputStream = httpConn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Copies the body in 1 KB chunks until read returns -1.
                // ByteArrayOutputStream.toString() then decodes it with the platform default
                // charset, which is UTF-8 on Android.
                byte[] buffer = new byte[1024];
                int count;
                while ((count = bis.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, count);
                }
                inputStream.close();
                bis.close();
                return ResponseBuilder.build(200,
                        byteArrayOutputStream.toString(), path,
                        "", "");
            }
            return ResponseBuilder.build(statusCode,
                    StringTable.strings[245], path,
                    "", "");

        } catch (Exception e) {
            // Exceptions become response objects instead of propagating. For example, a
            // SocketTimeoutException has a toString that contains "TimeoutException", so it maps
            // to 408 with a StringTable message. Every other exception maps to 400 and carries the
            // exception text.
            errorMsg = e.toString();
            if (errorMsg.contains("TimeoutException")) {
                errorMsg = StringTable.strings[23];
                return ResponseBuilder.build(408, errorMsg, path,
                        "", "");
            } else {
                return ResponseBuilder.build(400, errorMsg, path,
                        "", "");
            }
        } finally {
            // The connection is released in finally on every path, including the early 400
            // returns. On those returns httpConn is still null, so the disconnect is skipped.
            if (httpConn != null) {
                try {
                    httpConn.disconnect();
                } catch (Exception e) {
                    Logger.error("ConnectionNet-connectService:url:" + path + ",parmasOri=[],exception:" + e.toString());
                }
            }
        }
    }

    /**
     * Reports one purchase and its order to the backend's Google report endpoint on a new thread.
     * After an HTTP 200 it consumes the purchase and then deletes or updates the local order rows
     * according to the codes in the reply body. A non-200 reply leaves the purchase unconsumed, so
     * a later unconsumed scan finds it again. Any exception thrown inside the thread consumes the
     * purchase.
     */
    public static void TaskUploadGooglePayByConsume(UserOrder userOrder, String gpOrderId, String jsonStr,
                                                    String gameVer, String castleLevel, String roleId, String roleLevel, Purchase purchase) {
        new Thread() {
            @Override
            public void run() {
                try {
                    System.out.println("GooglePlayActivity -- 订单上报开始");
                    // Device fields are read through the top activity. With no activity or no
                    // order, the thread ends silently: nothing is sent and nothing is consumed.
                    Activity activity = ActivityTracker.getInstance().getTopActivity();

                    if(activity == null){
                        return;
                    }
                    if(userOrder == null){
                        return;
                    }

                    //签名字符串 包含apk信息 userorder信息
                    String mSignBefore = String.format(
                            StringTable.strings[207],
                            userOrder.getTransId(),
                            gpOrderId,
                            userOrder.getGoodsName(),
                            DeviceInfo.getCpId(activity),
                            DeviceInfo.getAppId(activity),
                            userOrder.getAppName(),
                            userOrder.getCpName(),
                            userOrder.getUserId(),
                            userOrder.getMarkMsg(),
                            userOrder.getAmount(),
                            userOrder.getCurrency(),
                            userOrder.getNoticeUrl()
                    );

                    Logger.debug("GooglePlayActivity -- 辅助测试", mSignBefore);
                    String sign = RsaUtils.sign(mSignBefore, userOrder.getRSA_PRIVATE());
                    JSONObject parasObject = new JSONObject();
                    // An order without a transaction id is logged as an event and dropped before
                    // any request is made. The purchase is left unconsumed.
                    if (TextUtils.isEmpty(userOrder.getTransId())) {
                        System.out.println("GooglePlayActivity -- Karmasgame空订单，忽略上报");
                        EventLogger.logEvent(KarmaSDK.getInstance().getContext(), "TransIdNull", "330010", "SdkPayFunnel", "Karmasgame空订单");
                        return;
                    }
                    Logger.debug("Jaltevia " , "infor-appname:" + userOrder.getAppName()
                            + ",infor-cpname:" + userOrder.getCpName());

                    // Records the transaction id in the SDK singleton's pay-trans map with the
                    // value true before the request is sent. This happens whatever the outcome of
                    // the request turns out to be.
                    KarmaSDK.getInstance().getPayTransIdMap().put(userOrder.getTransId(), true);
                    parasObject.putOpt(StringTable.strings[62], userOrder.getTransId());        //平台订单号
                    parasObject.putOpt(StringTable.strings[35], gpOrderId);                     //GP平台返回的订单号
                    parasObject.putOpt(StringTable.strings[47], userOrder.getGoodsName());      //商品名称
                    parasObject.putOpt(StringTable.strings[21], userOrder.getUserId());         //平台的玩家ID
                    parasObject.putOpt(StringTable.strings[49], userOrder.getMarkMsg());        //订单备注
                    parasObject.putOpt(StringTable.strings[14], String.valueOf(userOrder.getAmount()));     //订单金额
                    parasObject.putOpt(StringTable.strings[43], userOrder.getCurrency());       //货币
                    parasObject.putOpt(StringTable.strings[51], userOrder.getNoticeUrl());      //异步通知回调地址
                    parasObject.putOpt(StringTable.strings[52], jsonStr);                       //谷歌支付原信息
                    parasObject.putOpt(StringTable.strings[55], userOrder.getServerId());     //服务器字段
                    parasObject.putOpt(StringTable.strings[294], userOrder.getProductId());
                    parasObject.putOpt(StringTable.strings[67], userOrder.getLanguage());

                    //APK信息
                    parasObject.putOpt(StringTable.strings[41], DeviceInfo.getCpId(activity));
                    parasObject.putOpt(StringTable.strings[31], DeviceInfo.getAppId(activity));
                    parasObject.putOpt(StringTable.strings[32], userOrder.getAppName());
                    parasObject.putOpt(StringTable.strings[42], userOrder.getCpName());
                    parasObject.putOpt(StringTable.strings[36], DeviceInfo.getChannelId(activity));
                    parasObject.putOpt(StringTable.strings[45], DeviceInfo.getDeviceId());
                    parasObject.putOpt(StringTable.strings[110], DeviceInfo.getSdkInfo(activity));
                    parasObject.putOpt(StringTable.strings[18], DeviceInfo.getDeviceName());
                    parasObject.putOpt(StringTable.strings[65], activity.getPackageName());

                    // The pay type must be non-null. A null value throws and sends the thread to
                    // the catch, which consumes the purchase. goodsType "1" marks a subscription
                    // and "0" anything else, the same encoding queryKarmaServer uses to split its
                    // product lists.
                    if (userOrder.getPayType().equals(BillingClient.SkuType.SUBS)) {
                        parasObject.putOpt("goodsType", "1");
                    } else {
                        parasObject.putOpt("goodsType", "0");
                    }

                    PlatformInfoBean platformInfoBean = new PlatformInfoBean(
                            activity,
                            gameVer,
                            castleLevel,
                            roleLevel,
                            roleId
                    );
                    // platformInfo is stored as a JSON string made by Gson, not as a nested
                    // object. The server therefore receives the text of the JSON inside this
                    // field.
                    parasObject.putOpt("platformInfo", new Gson().toJson(platformInfoBean));

                    // The whole parameter object is encrypted and Base64-encoded on a single line,
                    // then wrapped as the only "data" field of the POST body.
                    String parasStr = parasObject.toString();
                    byte[] paras = EncryptUtils.encrypt(parasStr, "UTF-8");
                    String base64Str = Base64.encodeToString(paras, Base64.DEFAULT);
                    base64Str = base64Str.replaceAll("\r|\n", "");

                    JSONObject para = new JSONObject();
                    para.put("data", base64Str);
                    String goodsPayUrl = DeviceInfo.getBaseUrl() + "nft-portal/sdk/api/v1/google/report";
                    // The request uses the SDK singleton's context rather than the activity.
                    // connectServiceForPay never throws; it always returns a response object.
                    JSONObject payResobj = connectServiceForPay(goodsPayUrl, para, KarmaSDK.getInstance().getContext());
                    int code = payResobj.optInt(StringTable.strings[26]);
                    // A 200 here means the HTTP exchange succeeded. The reply body still holds
                    // separate app and server codes.
                    if (code == 200) {
                        //上报到服务器成功后再发消耗
                        consume(purchase);
                        String resStr = payResobj.optString(StringTable.strings[27]);
                        try {
                            JSONObject jsonRes = new JSONObject(resStr);
                            int codeApp = jsonRes.optInt(StringTable.strings[54]);
                            int codeServer = jsonRes.optInt(StringTable.strings[74]);
                            // The order is kept, with its row updated, only when both codes differ
                            // from 200. optInt returns 0 for a missing field. For example, app
                            // code 500 with server code 200 still takes the delete path.
                            if (codeApp != 200
                                    && codeServer != 200) {
                                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).
                                        updateOrder(StringTable.strings[95], userOrder.getTransId(), "");
                            } else {
                                boolean isFirstCharge = jsonRes.optBoolean("isFirstCharge", false);
                                Logger.debug("GooglePlayActivity -- ", "删除google订单" + userOrder.getTransId() + "," + "是否首充" + isFirstCharge);
                                Logger.debug("payStep", "查漏单第四步，订单上报完成，删除本地订单");
                                // Both the local order row and its SDK order row are removed once
                                // the backend accepts the report.
                                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                                        .deleteOrder(StringTable.strings[95], userOrder.getTransId());
                                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                                        .deleteSdkOrder(userOrder.getSdkId());
                            }
                        } catch (JSONException e) {
                            // A reply body that is not JSON keeps and updates the local order,
                            // even though the purchase was already consumed above.
                            KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                                    .updateOrder(StringTable.strings[95], userOrder.getTransId(), "");
                            e.printStackTrace();
                        }
                    } else {
                        // On a transport failure the purchase stays unconsumed and the order row
                        // is updated. The next login scan can then report it again.
                        KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                                .updateOrder(StringTable.strings[95], userOrder.getTransId(), "");
                    }
                } catch (Exception e) {
                    // Any failure inside the thread consumes the purchase, including failures that
                    // occur before the request was sent.
                    consume(purchase);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Acknowledges a purchase, which this class uses for subscriptions. The result code is only
     * printed. Without a client nothing happens, and exceptions such as a null purchase are
     * logged.
     */
    public static void acknowledge(final Purchase purchase) {
        try {
            if (billingClient != null) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult != null) {
                            System.out.println(TAG + "Jaltevia 启动检查确认结果:" + billingResult.getResponseCode());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Consumes an in-app purchase asynchronously by its token and only prints the result. A call
     * made after dispose finds no client and is silently dropped.
     */
    public static void consume(final Purchase purchase) {
        try {
            if (billingClient != null) {
                System.out.println(TAG + "Jaltevia 开始检查1");
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                System.out.println(TAG + "Jaltevia 开始检查2");
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        if (billingResult != null) {
                            System.out.println(TAG + "Jaltevia 启动检查消费结果:" + billingResult.getResponseCode());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Ends the connection when it is ready and drops the client, so the next initGpService builds
     * a fresh one. The job flags are left unchanged, so jobs that already finished are not run
     * again.
     */
    public static void dispose() {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
            billingClient = null;
            System.out.println("Jaltevia PayUtils 谷歌服务释放完毕");
        }
    }

    //服务已连接时直接执行任务，否则重新连接
    private static void execRunnable(PayTask task) {
        // Once all three jobs are finished and no pre-registration scan is pending, the task is
        // dropped without running. This is why onResume sets isQueryPreRegistIng before starting
        // its task.
        if (isQueryInappFinish && isQuerySubsFinish && isCheckUnconsumeFinish && !isQueryPreRegistIng) {
            return;
        }
        // When not connected, the task is not run here. It stays in its static field, and the
        // setup callback in initGpService executes it once the connection succeeds.
        if(billingClient != null && billingClient.isReady() && isConnect){
            task.execute();
        } else {
            System.out.println("Jaltevia 谷歌PayUtils重新连接");
            initGpService(mContext);
        }
    }

    public static void finishInappQuery() {
        // Clearing the runnable stops the setup callback from re-running the in-app query. The
        // subscription query is always started after the in-app query, never alongside it.
        queryInappRunnable = null;
        isQueryInappFinish = true;
        startSubsQuery();
    }


    public static void finishSubsQuery() {
        querySubsRunnable = null;
        isQuerySubsFinish = true;
        // querylist holds the in-app results followed by the subscription results. It is merged
        // only when something was collected, so an empty result leaves isQuerying set.
        if(querylist.size() != 0){
            handleGooglePriceList(querylist);
        }
    }

    /**
     * Merges fetched details into the SDK singleton's price list, keyed by SKU. An entry with the
     * same SKU is removed and the new one appended, which moves it to the end. For example,
     * existing [A, B] with incoming [B', C] becomes [A, B', C].
     */
    public static synchronized void handleGooglePriceList(List<SkuDetails> skuDetailsList){
        try {
            isQuerying = false;
            isQueryInappRunnable = false;
            isQuerySubsRunnable = false;
            if(KarmaSDK.getInstance().getGooglePriceList().size() == 0){
                for(SkuDetails skuDetails : skuDetailsList){
                    KarmaSDK.getInstance().getGooglePriceList().add(skuDetails);
                }
            } else {
                for(SkuDetails skuDetails : skuDetailsList){
                    boolean isContainInfo = false;
                    List<SkuDetails> skuDetailsListTemp = KarmaSDK.getInstance().getGooglePriceList();
                    // The loop breaks immediately after removing an element from the list it
                    // iterates. Continuing would fail the iterator's modification check. Null
                    // entries already in the list are skipped.
                    Iterator<SkuDetails> it = skuDetailsListTemp.iterator();
                    while (it.hasNext()){
                        SkuDetails baseSkuDetails = it.next();
                        String skuId = skuDetails.getSku();
                        if(baseSkuDetails != null
                                && skuId.equals(baseSkuDetails.getSku())){
                            skuDetailsListTemp.remove(baseSkuDetails);
                            skuDetailsListTemp.add(skuDetails);
                            isContainInfo = true;
                            break;
                        }
                    }
                    if(!isContainInfo){
                        skuDetailsListTemp.add(skuDetails);
                    }
                }
            }
            // Both query flags are forced to finished here, regardless of which query produced the
            // details.
            isQueryInappFinish = true;
            isQuerySubsFinish = true;
            System.out.println("Jaltevia 本地商品信息查询完毕");
        } catch (Exception e){
            Logger.error("handleGooglePriceListException:" + e.toString());
        }
    }

    /**
     * Builds the client once, with pending purchases enabled and an empty purchase listener, so
     * purchase updates are not handled in this class. It starts a connection only when the client
     * is not ready. A null context only clears mContext.
     */
    public static void initGpService(Context context) {
        try {
            mContext = context;
            if (context != null) {
                if (billingClient == null) {
                    billingClient = BillingClient.newBuilder(context).enablePendingPurchases()
                            .setListener(new PurchasesUpdatedListener() {
                                @Override
                                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                                }
                            }).build();
                }
                if (!billingClient.isReady()) {
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingServiceDisconnected() {
                            System.out.println("Jaltevia 谷歌PayUtils断开连接");
                            isConnect = false;
                            //仍有未完成的任务时重新连接
                            if (!isCheckUnconsumeFinish || !isQueryInappFinish
                                    || !isQuerySubsFinish || isQueryPreRegistIng) {
                                initGpService(mContext);
                            }
                        }

                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            int resultCode = billingResult.getResponseCode();
                            // On success the pending tasks are resumed. The detail queries run
                            // again only while the price flow is active and not already in flight;
                            // their own execute guards block duplicates.
                            if (resultCode == BillingClient.BillingResponseCode.OK) {
                                isConnect = true;
                                System.out.println("Jaltevia 谷歌PayUtils建立连接成功");
                                //连接成功后继续执行未完成的任务
                                if (!isQueryInappFinish && isQuerying
                                        && queryInappRunnable != null && !isQueryInappRunnable) {
                                    queryInappRunnable.execute();
                                }
                                if (!isQuerySubsFinish && isQuerying
                                        && querySubsRunnable != null && !isQuerySubsRunnable) {
                                    querySubsRunnable.execute();
                                }
                                if (!isCheckUnconsumeFinish && checkConsumeRunnable != null) {
                                    checkConsumeRunnable.execute();
                                }
                                if (isQueryPreRegistIng && queryPreRegistRunnable != null) {
                                    queryPreRegistRunnable.execute();
                                }
                            } else if (resultCode != BillingClient.BillingResponseCode.SERVICE_DISCONNECTED && resultCode != BillingClient.BillingResponseCode.SERVICE_TIMEOUT
                                    && resultCode != BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                                System.out.println("Jaltevia 谷歌PayUtils连接失败:"
                                        + resultCode + "," + billingResult.getDebugMessage());
                                if ("Client is already in the process of connecting to billing service."
                                        .equals(billingResult.getDebugMessage())) {
                                    System.out.println("Jaltevia 谷歌PayTils正在初始化，等待结果即可");
                                } else {
                                    isQueryInappFinish = true;
                                    isQuerySubsFinish = true;
                                    isCheckUnconsumeFinish = true;
                                    isQueryPreRegistIng = false;
                                }
                            } else {
                                isConnect = false;
                                System.out.println("Jaltevia 谷歌PayUtils尝试重新连接");
                                initGpService(mContext);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Entry point of the price flow. It refuses to run when both detail queries are finished or a
     * query is already in progress, then stores the context and fetches the product ids.
     */
    public static void initInAppEnvironment(Context context) {
        try {
            if (isQueryInappFinish && isQuerySubsFinish) {
                System.out.println("Jaltevia 已经查询完毕，不要重复查询");
                return;
            }
            if (isQuerying) {
                System.out.println("Jaltevia 正在查询本地货币，不要重复调用");
                return;
            }
            isQuerying = true;
            mContext = context;
            queryKarmaServer();
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    public static void queryKarmaServer() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Fetches the product list on a new thread using the cached token. Any failure
                    // — a null reply, a non-200 code or an exception — calls this method again,
                    // and each call starts another thread with no delay or limit.
                    String path = DeviceInfo.getBaseUrl() + "nft-portal/sdk/api/v1/pay/info/iap";
                    String token = EventLogger.getCache(mContext, "token");
                    String head = EventLogger.getCache(mContext, "tokenHead");
                    JSONObject res = HttpUtils.get(path, head + token, mContext);
                    //成功的情况下直接更新本地支付信息，如果不成功就需要继续进行循环
                    if (res != null) {
                        int code = res.optInt(StringTable.strings[26]);
                        String resStr = res.optString(StringTable.strings[27]);
                        if (code == 200) {
                            JSONObject object = new JSONObject(resStr);
                            JSONArray jsonArray = object.optJSONArray(StringTable.strings[157]);
                            // Sorts each product into a list by goodsType: "1" goes to
                            // subscriptions and anything else, including a missing value, goes to
                            // in-app. Entries without a product id are skipped. For example, [{id
                            // a, goodsType "1"}, {id b}] yields subsList [a] and skuList [b].
                            if (jsonArray != null && jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject goodsInfo = jsonArray.getJSONObject(i);
                                    String iap = goodsInfo.optString(StringTable.strings[294], "");
                                    String goodsTypeString = goodsInfo.optString("goodsType", "");
                                    if (!TextUtils.isEmpty(iap)) {
                                        if (goodsTypeString.equals("1")) {
                                            subsList.add(iap);
                                        } else {
                                            skuList.add(iap);
                                        }
                                    }
                                }
                            }
                            Log.d("karmas", "skuList个数：" + skuList.size() + ",subsList个数：" + subsList.size());
                            // With no products, both detail queries are marked finished, so no
                            // Billing query is made. Otherwise both lists are saved before the
                            // in-app query starts.
                            if ((skuList.size() + subsList.size()) == 0) {
                                Logger.debug(TAG, "isQueryInappFinish");
                                isQueryInappFinish = true;
                                isQuerySubsFinish = true;
                            } else {
                                //到这里说明服务器给了我们商品列表，要把商品列表映入本地
                                EventLogger.saveSkuList(skuList);
                                EventLogger.saveSkuList(subsList);
                                startInappQuery();
                            }
                        } else {
                            queryKarmaServer();
                        }
                    } else {
                        queryKarmaServer();
                    }
                } catch (Exception e) {
                    queryKarmaServer();
                    Logger.error(TAG + e.toString());
                }
            }
        }.start();
    }

    public static synchronized void startInappQuery() {
        Logger.debug(TAG, "开始连接查询Karmasgame-payutils-onBillingSetupFinished：" + skuList.size());
        // A new task is built on every call and stored, so the setup callback can re-execute this
        // same task after a reconnect.
        queryInappRunnable = new PayTask() {
            @Override
            public void execute() {
                if(isQueryInappFinish){
                    System.out.println("Jaltevia Inapp已经查询完毕，不要重复查询");
                    return;
                }
                if (isQueryInappRunnable) {
                    System.out.println("Jaltevia 正在执行Inapp查询Runnable，不要重复执行");
                    return;
                }
                isQueryInappRunnable = true;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                            // Creates the client when it is missing but does not connect it. The
                            // query then relies on a later reconnect if the client is not yet
                            // ready.
                            if (billingClient == null) {
                                billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases()
                                        .setListener(new PurchasesUpdatedListener() {
                                            @Override
                                            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                                            }
                                        }).build();
                            }
                            if (billingClient != null) {
                                billingClient.querySkuDetailsAsync(params.build(),
                                        new SkuDetailsResponseListener() {
                                            @Override
                                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                                             List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                                                try {
                                                    // The in-flight guard is cleared first, so both the
                                                    // finish path and the retry path leave the task able
                                                    // to run again.
                                                    isQueryInappRunnable = false;
                                                    if (billingResult != null) {
                                                        int resultCode = billingResult.getResponseCode();
                                                        if (resultCode == BillingClient.BillingResponseCode.OK) {
                                                            // The shared result list is reset only here, so the
                                                            // subscription results appended later follow the
                                                            // in-app results of the latest successful query.
                                                            querylist.clear();
                                                            for (com.android.billingclient.api.SkuDetails details : skuDetailsList) {
                                                                if (details != null) {
                                                                    Logger.debug(TAG, "Karamsgame:获取本地成功orijson：" + details.getOriginalJson());
                                                                    // Each Billing detail is rewrapped into the SDK's
                                                                    // own SkuDetails, built from a StringTable value and
                                                                    // the original JSON of the detail.
                                                                    SkuDetails skuDetails = new SkuDetails(StringTable.strings[269], details.getOriginalJson());
                                                                    Logger.debug(TAG, "Karamsgame:获取本地成功：" + skuDetails.toString());
                                                                    querylist.add(skuDetails);
                                                                }
                                                            }
                                                            finishInappQuery();
                                                        } else if (resultCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT || resultCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                                                                || resultCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                                                            Logger.debug(TAG, "Karamsgame:获取本地失败orijson：" + resultCode);
                                                            initGpService(mContext);
                                                            return;
                                                        } else {
                                                            Logger.debug(TAG, "Karamsgame:获取本地失败orijson：" + resultCode);
                                                            finishInappQuery();
                                                        }
                                                    } else {
                                                        // A null result is treated like a connection
                                                        // problem. The task is kept and the client
                                                        // reconnects.
                                                        initGpService(mContext);
                                                    }
                                                } catch (Exception e) {
                                                    Logger.error(e.toString());
                                                }
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            Logger.error(TAG + e.toString());
                        }
                    }
                }.start();
            }
        };
        execRunnable(queryInappRunnable);
    }

    public static synchronized void startSubsQuery() {
        Logger.debug(TAG, "开始连接查询Karmasgame-payutils-onBillingSetupFinished：" + subsList.size());
        // Mirrors the in-app task for subscriptions. It needs an existing client and does not
        // create one. It appends to querylist instead of clearing it, so finishSubsQuery merges
        // both product kinds together.
        querySubsRunnable = new PayTask() {
            @Override
            public void execute() {
                if(isQuerySubsFinish){
                    System.out.println("Jaltevia Subs已经查询完毕，不要重复查询");
                    return;
                }
                if (isQuerySubsRunnable) {
                    System.out.println("Jaltevia 正在执行Subs查询Runnable，不要重复执行");
                    return;
                }
                isQuerySubsRunnable = true;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(subsList).setType(BillingClient.SkuType.SUBS);
                            if (billingClient != null) {
                                billingClient.querySkuDetailsAsync(params.build(),
                                        new SkuDetailsResponseListener() {
                                            @Override
                                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                                             List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                                                try {
                                                    isQuerySubsRunnable = false;
                                                    if (billingResult != null) {
                                                        int resultCode = billingResult.getResponseCode();
                                                        if (resultCode == BillingClient.BillingResponseCode.OK) {
                                                            for (com.android.billingclient.api.SkuDetails details : skuDetailsList) {
                                                                if (details != null) {
                                                                    Logger.debug(TAG, "Karamsgame:获取本地成功orijson：" + details.getOriginalJson());
                                                                    SkuDetails skuDetails = new SkuDetails(StringTable.strings[269], details.getOriginalJson());
                                                                    Logger.debug(TAG, "Karamsgame:获取本地成功：" + skuDetails.toString());
                                                                    querylist.add(skuDetails);
                                                                }
                                                            }
                                                            // Reached both on success and on non-service errors.
                                                            // Either way the chain advances to the merge step.
                                                            finishSubsQuery();
                                                        } else if (resultCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT || resultCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                                                                || resultCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                                                            // On service-level errors the stored task survives
                                                            // for the setup callback to re-execute after
                                                            // reconnecting.
                                                            initGpService(mContext);
                                                            return;
                                                        } else {
                                                            finishSubsQuery();
                                                        }
                                                    } else {
                                                        initGpService(mContext);
                                                    }
                                                } catch (Exception e) {
                                                    Logger.error(e.toString());

                                                }
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            Logger.error(TAG + e.toString());
                        }
                    }
                }.start();
            }
        };
        execRunnable(querySubsRunnable);
    }

    /**
     * After this call the setup callback skips the purchase scan, and disconnects no longer
     * reconnect on its behalf. A later checkUnConsumeItems call still runs the scan if other jobs
     * keep execRunnable from returning early.
     */
    public static void setCheckUnconsumeDisable() {
        System.out.println("Jaltevia 禁用登录后查询未消耗");
        isCheckUnconsumeFinish = true;
    }

    //登录后检查一次所有未确认订单
    public static void checkUnConsumeItems(final Context context) {
        // The scan task is built once and reused on later calls. This differs from the detail
        // queries, which rebuild their task on each start.
        if (checkConsumeRunnable == null) {
            checkConsumeRunnable = new PayTask() {
                @Override
                public void execute() {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // The scan needs a ready client. If the client is not ready,
                                // nothing happens and the finished flag stays false, so the next
                                // successful setup re-executes the task.
                                if (billingClient != null) {
                                    if (billingClient.isReady()) {
                                        Logger.debug(TAG, "开始排查登录未消耗，预注册奖励列表：" + DeviceInfo.getPreRegistItems().toString());
                                        //查询应用内未消耗订单
                                        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                                            @Override
                                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                                boolean isUnConsumeDetail = false;
                                                // Every non-null in-app purchase is logged to
                                                // analytics and then reported through
                                                // uploadKarmaServer, which may consume it. When none
                                                // are found, including an empty list, all local
                                                // in-app orders are deleted.
                                                if (list != null) {
                                                    System.out.println("Jaltevia 登录后查询未消耗购买记录" + list.size());
                                                    //直接通知服务器
                                                    List<Purchase> purchases = new ArrayList<>();
                                                    for (Purchase purchase : list) {
                                                        if (purchase != null) {
                                                            isUnConsumeDetail = true;
                                                            purchases.add(purchase);
                                                        }
                                                    }
                                                    if (isUnConsumeDetail) {
                                                        for (int i = 0; i < purchases.size(); i++) {
                                                            Purchase purchase = purchases.get(i);
                                                            uploadNoInfoOrderToBigData(purchase);
                                                            uploadKarmaServer(purchase);
                                                        }
                                                    }
                                                }
                                                //没有未消耗订单时清空本地应用内订单
                                                if (!isUnConsumeDetail) {
                                                    Context context = KarmaSDK.getInstance().getContext();
                                                    if (context != null) {
                                                        System.out.println("Jaltevia 清空应用内支付所有订单");
                                                        KarmaSDK.getInstance().getDatabase(context).deleteOrdersByType("inapp");
                                                    }
                                                }
                                            }
                                        });
                                        //查询订阅订单
                                        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                                        if (billingResult != null && billingResult.getResponseCode() ==
                                                BillingClient.BillingResponseCode.OK) {
                                            // 客户端支持订阅功能
                                            System.out.println("Jaltevia 该设备支持订阅功能");
                                            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                                            boolean isUnConsumeDetail = false;
                                            if (result != null) {
                                                List<Purchase> purchases = result.getPurchasesList();
                                                if (purchases != null) {
                                                    System.out.println("Jaltevia 登录后查询未确认购买记录" + purchases.size());
                                                    //直接通知服务器
                                                    List<Purchase> finalPurchases = new ArrayList<>();
                                                    for (Purchase purchase : purchases) {
                                                        if (purchase != null) {
                                                            //未确认的订阅先确认
                                                            if (!purchase.isAcknowledged()) {
                                                                acknowledge(purchase);
                                                            }
                                                            //然后再排查本地是否有订单
                                                            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                                                            // A purchase without account identifiers, or without
                                                            // an account id, ends the whole scan here. The
                                                            // remaining purchases are not processed and the
                                                            // finished flag is not set.
                                                            if (accountIdentifiers == null) {
                                                                return;
                                                            }
                                                            String payStr = accountIdentifiers.getObfuscatedAccountId();
                                                            if (payStr == null) {
                                                                return;
                                                            }
                                                            Logger.debug(TAG, "谷歌返回Acc信息：" + payStr);
                                                            // The first "#" is swapped for a StringTable
                                                            // separator and the result is split on that
                                                            // separator. The id counts only when exactly two
                                                            // parts result, and the second part is the
                                                            // transaction id. For example, "abc#T1" yields T1,
                                                            // provided the separator does not already appear in
                                                            // the id.
                                                            payStr = payStr.replaceFirst("#", StringTable.strings[72]);
                                                            String[] payIds = payStr.split(StringTable.strings[72]);
                                                            String mTransId;
                                                            if (payIds.length == 2) {
                                                                mTransId = payIds[1];
                                                                Context currentContext = KarmaSDK.getInstance().getContext();
                                                                if (currentContext != null) {
                                                                    UserOrder userOrder = KarmaSDK.getInstance().getDatabase(currentContext).findOrderByTransId(mTransId);
                                                                    // An upload result of "1" marks an order the backend
                                                                    // already accepted, so it is skipped. A missing
                                                                    // local order, or any other result, queues the
                                                                    // purchase for reporting.
                                                                    if (userOrder != null && userOrder.getUploadResult().equals("1")) {
                                                                        System.out.println("Jaltevia 登录后查询未确认购买记录，已上报成功不需处理");
                                                                        continue;
                                                                    } else {
                                                                        //如果在本地找不到匹配订单，或者上报了但是不成功
                                                                        finalPurchases.add(purchase);
                                                                        isUnConsumeDetail = true;
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            continue;
                                                        }
                                                    }
                                                    if (isUnConsumeDetail) {
                                                        for (int i = 0; i < finalPurchases.size(); i++) {
                                                            Purchase purchase = finalPurchases.get(i);
                                                            uploadNoInfoOrderToBigData(purchase);
                                                            uploadKarmaServer(purchase);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Reached after both scans have been issued. The catch
                                        // below also sets this flag, so a failed scan is not
                                        // retried by reconnects.
                                        isCheckUnconsumeFinish = true;
                                    }
                                }
                            } catch (Exception e) {
                                EventLogger.logEvent(KarmaSDK.getInstance().getContext(), "checkUnConsumeItemsError",
                                        "330040", "SdkPayFunnel", "排查登录未消耗异常：" + e.toString());
                                isCheckUnconsumeFinish = true;
                                Logger.error(e.toString());
                            }
                        }
                    }.start();
                }
            };
        }
        execRunnable(checkConsumeRunnable);
    }

    public static void onResume() {
        // Runs only after a successful login and only when pre-registration reward items are
        // configured.
        if (KarmaSDK.getInstance().isCheckLoginSuc()) {  //判断登录成功
            if (DeviceInfo.getPreRegistItems().size() != 0) {
                Logger.debug(TAG, "billingClient：" + billingClient);
                Logger.debug(TAG, "isQueryInappFinish：" + isQueryInappFinish);
                Logger.debug(TAG, "isQuerySubsFinish：" + isQuerySubsFinish);
                Logger.debug(TAG, "isCheckUnconsumeFinish：" + isCheckUnconsumeFinish);
                Logger.debug(TAG, "isQueryPreRegistIng：" + isQueryPreRegistIng);
                // Starts the reward scan only when every other job is done and no reward scan is
                // running. This keeps it from competing with the login scan for the same
                // purchases.
                if (billingClient != null
                        && isQueryInappFinish
                        && isQuerySubsFinish
                        && isCheckUnconsumeFinish
                        && !isQueryPreRegistIng) {
                    System.out.println("Jaltevia PayUtils onResume预注册检测:开始服务");
                    // The flag is set before starting. Otherwise execRunnable's all-finished check
                    // would drop the task.
                    isQueryPreRegistIng = true;
                    startQueryPreRegist();
                } else {
                    System.out.println("Jaltevia PayUtils onResume预注册检测:谷歌服务未初始化");
                }
            }
        }
    }

    public static void startQueryPreRegist() {
        queryPreRegistRunnable = new PayTask() {
            @Override
            public void execute() {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (billingClient != null) {
                                if (billingClient.isReady()) {
                                    Logger.debug(TAG, "开始查询预注册奖励列表：" + DeviceInfo.getPreRegistItems().toString());
                                    // Reads unconsumed in-app purchases and passes to
                                    // uploadPreRegistEvent each purchase whose SKUs are all reward
                                    // items. A purchase with an empty SKU list also passes,
                                    // because containsAll on an empty list is true.
                                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                            boolean isUnConsumeDetail = false;
                                            if (list != null) {
                                                System.out.println("Jaltevia 登录后查询未消耗购买记录" + list.size());
                                                List<Purchase> purchases = new ArrayList<>();
                                                for (Purchase purchase : list) {
                                                    if (purchase != null) {
                                                        isUnConsumeDetail = true;
                                                        purchases.add(purchase);
                                                    }
                                                }
                                                if (isUnConsumeDetail) {
                                                    for (int i = 0; i < purchases.size(); i++) {
                                                        Purchase purchase = purchases.get(i);
                                                        ArrayList<String> productList = purchase.getSkus();
                                                        if (DeviceInfo.getPreRegistItems().containsAll(productList)) {
                                                            //预注册奖励订单单独上报
                                                            uploadPreRegistEvent(purchase);
                                                        }
                                                    }
                                                }
                                            }
                                            //没有未消耗订单时清空本地应用内订单
                                            if (!isUnConsumeDetail) {
                                                Context context = KarmaSDK.getInstance().getContext();
                                                if (context != null) {
                                                    System.out.println("Jaltevia 清空应用内支付所有订单");
                                                    KarmaSDK.getInstance().getDatabase(context).deleteOrdersByType("inapp");
                                                }
                                            }
                                        }
                                    });
                                    // The running flag is cleared as soon as the asynchronous
                                    // query is issued, not when its callback finishes. When the
                                    // client is not ready, the flag stays set, so the next
                                    // successful setup re-executes this task.
                                    isQueryPreRegistIng = false;
                                }
                            }
                        } catch (Exception e) {
                            isQueryPreRegistIng = false;
                            Logger.error(e.toString());
                        }
                    }
                }.start();
            }
        };
        execRunnable(queryPreRegistRunnable);
    }

    /**
     * Shared accumulator for price details from both queries. It is cleared only by a successful
     * in-app response and merged by finishSubsQuery.
     */
    private static List<SkuDetails> querylist = new ArrayList<>();

    /**
     * Logs the reward delivery outcome as a pre-registration event. The purchase is consumed only
     * when the code is 200, so a rejected reward stays unconsumed and shows up in the next scan.
     */
    public static void syncPreRegistResult(String iap, String payToken, int resultCode,
                                           String resultMsg, Purchase purchase) {
        Context context = KarmaSDK.getInstance().getContext();
        if (context != null) {
            JsonObject obj = new JsonObject();
            obj.addProperty("iap", iap);
            obj.addProperty("payToken", payToken);
            obj.addProperty("code", resultCode);
            obj.addProperty("message", resultMsg);
            EventLogger.logPreRegistEvent(context, "sdk_preregist_awards_send_res",
                    null, "SDKPreRegistAwards", obj.toString());
            if (resultCode == 200) {
                Logger.debug(TAG, "上报服务端预注册成功，消耗商品");
                consume(purchase);
            }
        }
    }

    /**
     * Logs a "Success" pay event to analytics for a purchase found unconsumed, without contacting
     * the backend. Reward items are skipped. Only a purchaseState of "0" in the original JSON is
     * handled, and any parse or lookup failure just ends in the logged catch.
     */
    public static void uploadNoInfoOrderToBigData(Purchase purchase) {
        try {
            EventLogger.logEvent(KarmaSDK.getInstance().getContext(), "LoginUploadNoinfoBigData1", "330040", "SdkPayFunnel", "登录上报大数据第一步：" + purchase.getOrderId());
            Context context = KarmaSDK.getInstance().getContext();
            if (context == null) {
                return;
            }
            if (purchase == null) {
                return;
            }
            ArrayList<String> productList = purchase.getSkus();
            if (DeviceInfo.getPreRegistItems().containsAll(productList)) {
                //预注册奖励订单不处理
                return;
            }
            //是否是正式订单状态
            String jsonStr = purchase.getOriginalJson();
            JSONObject jsonObject = new JSONObject(jsonStr);
            String purchaseStateStr = jsonObject.optString("purchaseState", "");
            if ("0".equals(purchaseStateStr)) {
                // An empty developer payload means order data must come from the account
                // identifiers. A non-empty payload is parsed as a JSON order description.
                String developerPayload = purchase.getDeveloperPayload();
                if (developerPayload == null || TextUtils.isEmpty(developerPayload)) {
                    Logger.debug(TAG, "uploadNoInfoOrderToBigData当前订单为v3版本订单");
                    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                    if (accountIdentifiers == null) {
                        return;
                    }
                    String payStr = accountIdentifiers.getObfuscatedAccountId();
                    if (payStr == null) {
                        return;
                    }
                    //SDK上报数据给到大数据
                    String orderInfo = accountIdentifiers.getObfuscatedProfileId();
                    if (orderInfo != null) {
                        Logger.debug(TAG, "uploadNoInfoOrderToBigData谷歌返回Acc信息处理后：" + payStr);
                        Logger.debug(TAG, "uploadNoInfoOrderToBigData谷歌返回Game信息处理后：" + orderInfo);
                        // When the profile id splits into exactly two parts, the second part is
                        // used to look up the stored order. A missing order makes the field reads
                        // throw, and no event is logged.
                        orderInfo = orderInfo.replaceFirst("#", StringTable.strings[72]);
                        String[] payIds = orderInfo.split(StringTable.strings[72]);
                        String mTransId = "";
                        if (payIds.length == 2) {
                            mTransId = payIds[1];
                            final UserOrder selectedUserOrder = KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).findOrderByTransId(mTransId);
                            String uploadTransId = selectedUserOrder.getTransId();
                            // A no-platform order gets a synthetic id: the purchase time as 14
                            // digits (yyyyMMddHHmmss) followed by the full account id. The
                            // fallback branches below use the account id minus its first five
                            // characters.
                            if (selectedUserOrder.isNoPlatformOrder()) {
                                uploadTransId = DeviceInfo.formatTime("yyyyMMddHHmmss", purchase.getPurchaseTime()) + payStr;
                            }
                            final PayEventBean payEventBean = new PayEventBean(selectedUserOrder.getPayId());
                            String thirdId = purchase.getOrderId();
                            payEventBean.setPayStatus("Success");
                            payEventBean.setFailCode("");
                            payEventBean.setFailReason("");
                            payEventBean.setPlatformTransid(uploadTransId);
                            payEventBean.setThirdTransid(thirdId);
                            payEventBean.setStep("sdk_pay_launchUI");
                            payEventBean.setProductSn(selectedUserOrder.getProductSn());
                            payEventBean.setIap(purchase.getSkus().toString());
                            payEventBean.setRetryTimes("0");
                            payEventBean.setTransTime(String.valueOf(purchase.getPurchaseTime()));
                            payEventBean.setPayToken(String.valueOf(purchase.getPurchaseToken()));
                            EventLogger.logPayEvent(context, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", new Gson().toJson(payEventBean));
                        } else {
                            // The fallback order is JSON cached under "KarmaGPV3Pay", keyed by the
                            // SKU list's toString, for example "[gem_100]". If nothing is cached,
                            // nothing is logged.
                            String purchaseOriginalJson = EventLogger.getSpString(context, "KarmaGPV3Pay", purchase.getSkus().toString());
                            System.out.println("Jaltevia uploadNoInfoOrderToBigData，官方正式：" + purchaseOriginalJson);
                            if (!TextUtils.isEmpty(purchaseOriginalJson)) {
                                Gson gson = new Gson();
                                UserOrder userOrder = gson.fromJson(purchaseOriginalJson, UserOrder.class);
                                //如果游戏自行生成的订单是空的，那就等于这个订单是野订单，按照后续请求key业务去进行处理
                                String uploadTransId = userOrder.getTransId();
                                if (userOrder.isNoPlatformOrder()) {
                                    // substring(5) drops the first five characters of the account
                                    // id. For example, "abcdefXY" contributes "fXY" after the
                                    // 14-digit time. An id shorter than five characters throws,
                                    // which ends in the catch.
                                    uploadTransId = DeviceInfo.formatTime("yyyyMMddHHmmss", purchase.getPurchaseTime()) + payStr.substring(5);
                                    userOrder.setTransId(uploadTransId);
                                }

                                final PayEventBean payEventBean = new PayEventBean(userOrder.getPayId());
                                String thirdId = purchase.getOrderId();
                                payEventBean.setPayStatus("Success");
                                payEventBean.setFailCode("");
                                payEventBean.setFailReason("");
                                payEventBean.setPlatformTransid(uploadTransId);
                                payEventBean.setThirdTransid(thirdId);
                                payEventBean.setStep("sdk_pay_launchUI");
                                payEventBean.setProductSn(userOrder.getProductSn());
                                payEventBean.setIap(purchase.getSkus().toString());
                                payEventBean.setRetryTimes("0");
                                payEventBean.setTransTime(String.valueOf(purchase.getPurchaseTime()));
                                payEventBean.setPayToken(String.valueOf(purchase.getPurchaseToken()));
                                EventLogger.logPayEvent(context, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", gson.toJson(payEventBean));
                            }
                        }
                    } else {
                        // Without a profile id, the cached order JSON is the only source, using
                        // the same SKU-list key and the same synthetic-id rule as the branch
                        // above.
                        String purchaseOriginalJson = EventLogger.getSpString(context, "KarmaGPV3Pay", purchase.getSkus().toString());
                        System.out.println("Jaltevia uploadNoInfoOrderToBigData，官方正式：" + purchaseOriginalJson);
                        if (!TextUtils.isEmpty(purchaseOriginalJson)) {
                            Gson gson = new Gson();

                            UserOrder userOrder = gson.fromJson(purchaseOriginalJson, UserOrder.class);
                            //如果游戏自行生成的订单是空的，那就等于这个订单是野订单，按照后续请求key业务去进行处理
                            String uploadTransId = userOrder.getTransId();
                            if (userOrder.isNoPlatformOrder()) {
                                uploadTransId = DeviceInfo.formatTime("yyyyMMddHHmmss", purchase.getPurchaseTime()) + payStr.substring(5);
                                userOrder.setTransId(uploadTransId);
                            }
                            final PayEventBean payEventBean = new PayEventBean(userOrder.getPayId());
                            String thirdId = purchase.getOrderId();
                            payEventBean.setPayStatus("Success");
                            payEventBean.setFailCode("");
                            payEventBean.setFailReason("");
                            payEventBean.setPlatformTransid(uploadTransId);
                            payEventBean.setThirdTransid(thirdId);
                            payEventBean.setStep("sdk_pay_launchUI");
                            payEventBean.setProductSn(userOrder.getProductSn());
                            payEventBean.setIap(purchase.getSkus().toString());
                            payEventBean.setRetryTimes("0");
                            payEventBean.setTransTime(String.valueOf(purchase.getPurchaseTime()));
                            payEventBean.setPayToken(String.valueOf(purchase.getPurchaseToken()));
                            EventLogger.logPayEvent(context, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", gson.toJson(payEventBean));
                        }
                    }
                } else {
                    Logger.debug(TAG, "当前订单为v2版本订单");
                    // The payload supplies the user id, transaction id, pay id and cpPayload. A
                    // missing transaction id becomes the 14-digit purchase time followed by the
                    // full user id.
                    JSONObject orderJson = new JSONObject(developerPayload);
                    String mUserId = orderJson.optString("userId");
                    String mTransId = orderJson.optString("transId");
                    if (TextUtils.isEmpty(mTransId)) {
                        //没有订单号时用购买时间和用户ID生成
                        long mPurchaseTime = purchase.getPurchaseTime();
                        mTransId = DeviceInfo.formatTime("yyyyMMddHHmmss", mPurchaseTime) + mUserId;
                    }
                    String mCpPayLoad = orderJson.optString("cpPayload");
                    String downPayTransPayId = orderJson.optString("payId");
                    // cpPayload must itself be JSON. A missing or non-JSON value throws here, and
                    // no event is logged for this purchase.
                    String uploadProductSn = new JSONObject(mCpPayLoad).optString("productSn");

                    final PayEventBean payEventBean = new PayEventBean(downPayTransPayId);
                    String thirdId = purchase.getOrderId();
                    payEventBean.setPayStatus("Success");
                    payEventBean.setFailCode("");
                    payEventBean.setFailReason("");
                    payEventBean.setPlatformTransid(mTransId);
                    payEventBean.setThirdTransid(thirdId);
                    payEventBean.setStep("sdk_pay_launchUI");
                    payEventBean.setProductSn(uploadProductSn);
                    payEventBean.setIap(purchase.getSkus().toString());
                    payEventBean.setRetryTimes("0");
                    payEventBean.setTransTime(String.valueOf(purchase.getPurchaseTime()));
                    payEventBean.setPayToken(String.valueOf(purchase.getPurchaseToken()));
                    EventLogger.logPayEvent(context, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", new Gson().toJson(payEventBean));
                }
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Routes an unconsumed purchase to reporting. Reward items go to uploadPreRegistEvent. Other
     * purchased orders are rebuilt from the database, the cached JSON or the developer payload and
     * then handed to TaskUploadGooglePayByConsume. Any exception consumes the purchase
     * immediately.
     */
    public static void uploadKarmaServer(Purchase purchase) {
        EventLogger.logEvent(KarmaSDK.getInstance().getContext(), "startUploadKarmaServer1",
                "330010", "SdkPayFunnel", "上报服务器第一步" + purchase.getOrderId());
        try {
            Context context = KarmaSDK.getInstance().getContext();
            if (context == null) {
                return;
            }
            if (purchase == null) {
                return;
            }

            EventLogger.logEvent(KarmaSDK.getInstance().getContext(), "startUploadKarmaServer2",
                    "330010", "SdkPayFunnel", "上报服务器第二步" + purchase.getOrderId());
            ArrayList<String> productList = purchase.getSkus();
            if (DeviceInfo.getPreRegistItems().containsAll(productList)) {
                //预注册奖励订单单独上报
                uploadPreRegistEvent(purchase);
            } else {

                String jsonStr = purchase.getOriginalJson();
                //是否是正式订单状态
                JSONObject orderJson = new JSONObject(jsonStr);
                String purchaseStateStr = orderJson.optString("purchaseState", "");
                // Purchases whose state is not "0" are neither reported nor consumed, so they
                // remain for a later scan.
                if ("0".equals(purchaseStateStr)) {
                    String gpOrderId = purchase.getOrderId();
                    String developerPayload = purchase.getDeveloperPayload();
                    if (developerPayload == null || TextUtils.isEmpty(developerPayload)) {
                        Logger.debug(TAG, "当前订单为v3版本订单");
                        Logger.debug(TAG, "谷歌支付原信息：" + purchase.getOriginalJson());
                        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                        if (accountIdentifiers == null) {
                            return;
                        }
                        String payStr = accountIdentifiers.getObfuscatedAccountId();
                        if (payStr == null) {
                            return;
                        }
                        //SDK上报数据给到大数据
                        Logger.debug(TAG, "谷歌返回AccInfo信息：" + payStr + ",长度：" + payStr.length());
                        EventLogger.logEvent(KarmaSDK.getInstance().getContext(), "GoogleBackAccInfo", "330010",
                                "SdkPayFunnel",
                                "谷歌返回AccInfo信息：" + payStr + ",长度：" + payStr.length() +
                                        purchase.getOrderId());
                        String orderInfo = accountIdentifiers.getObfuscatedProfileId();
                        if (orderInfo != null) {
                            Logger.debug(TAG, "谷歌返回GameInfo信息：" + orderInfo + ",长度：" + orderInfo.length());
                            Logger.debug(TAG, "谷歌返回Acc信息处理后：" + payStr);
                            Logger.debug(TAG, "谷歌返回Game信息处理后：" + orderInfo);
                            orderInfo = orderInfo.replaceFirst("#", StringTable.strings[72]);
                            String[] payIds = orderInfo.split(StringTable.strings[72]);
                            // A two-part profile id locates the stored order by its transaction
                            // id. No-platform orders get the 14-digit purchase time followed by
                            // the account id minus its first five characters.
                            if (payIds.length == 2) {
                                String mTransId = payIds[1];
                                final UserOrder selectedUserOrder = KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).findOrderByTransId(mTransId);
                                if (selectedUserOrder.isNoPlatformOrder()) {
                                    selectedUserOrder.setTransId(DeviceInfo.formatTime("yyyyMMddHHmmss", purchase.getPurchaseTime()) + payStr.substring(5));
                                }
                                System.out.println("Jaltevia 未消耗订单二次上报" + purchase.getOrderId());
                                EventLogger.logEvent(KarmaSDK.getInstance().getContext(), "startGoogleUploadKarmaServer", "330010",
                                        "SdkPayFunnel", "Jaltevia 未消耗订单二次上报" + purchase.getOrderId());
                                // The reporting thread takes the game version, castle level and
                                // role fields from the stored order itself.
                                TaskUploadGooglePayByConsume(selectedUserOrder, gpOrderId, jsonStr,
                                        selectedUserOrder.getGameVersion(), selectedUserOrder.getCastleLevel(),
                                        selectedUserOrder.getRoleId(), selectedUserOrder.getRoleLevel(), purchase);
                            } else {
                                // If the profile id does not split into two parts, the order comes
                                // from the JSON cached under the SKU-list key. With nothing
                                // cached, the purchase is left unconsumed for a later scan.
                                final String purchaseOriginalJson = EventLogger.getSpString(context, "KarmaGPV3Pay", purchase.getSkus().toString());
                                System.out.println("Jaltevia 未消耗订单二次上报，官方正式：" + purchaseOriginalJson);
                                if (!TextUtils.isEmpty(purchaseOriginalJson)) {
                                    Gson gson = new Gson();

                                    UserOrder userOrder = gson.fromJson(purchaseOriginalJson, UserOrder.class);
                                    //如果游戏自行生成的订单是空的，那就等于这个订单是野订单，按照后续请求key业务去进行处理
                                    if (userOrder.isNoPlatformOrder()) {
                                        userOrder.setTransId(DeviceInfo.formatTime("yyyyMMddHHmmss", purchase.getPurchaseTime()) + payStr.substring(5));
                                    }

                                    System.out.println("Jaltevia 未消耗订单二次上报" + purchase.getOrderId());
                                    EventLogger.logEvent(KarmaSDK.getInstance().getContext(), "startGoogleUploadKarmaServer2",
                                            "3300108", "SdkPayFunnel",
                                            "上报订单到服务器2：Jaltevia 未消耗订单二次上报" + purchase.getOrderId() +
                                                    purchase.getOriginalJson());
                                    TaskUploadGooglePayByConsume(userOrder, gpOrderId, jsonStr,
                                            userOrder.getGameVersion(), userOrder.getCastleLevel(),
                                            userOrder.getRoleId(), userOrder.getRoleLevel(), purchase);
                                }
                            }
                        } else {
                            // Same cached-JSON fallback as above, used when the purchase has no
                            // profile id at all.
                            final String purchaseOriginalJson = EventLogger.getSpString(context, "KarmaGPV3Pay", purchase.getSkus().toString());
                            System.out.println("Jaltevia 未消耗订单二次上报，官方正式：" + purchaseOriginalJson);
                            if (!TextUtils.isEmpty(purchaseOriginalJson)) {
                                Gson gson = new Gson();

                                UserOrder userOrder = gson.fromJson(purchaseOriginalJson, UserOrder.class);
                                //如果游戏自行生成的订单是空的，那就等于这个订单是野订单，按照后续请求key业务去进行处理
                                if (userOrder.isNoPlatformOrder()) {
                                    userOrder.setTransId(DeviceInfo.formatTime("yyyyMMddHHmmss", purchase.getPurchaseTime()) + payStr.substring(5));
                                }
                                System.out.println("Jaltevia 未消耗订单二次上报" + purchase.getOrderId());
                                EventLogger.logEvent(KarmaSDK.getInstance().getContext(), "startGoogleUploadKarmaServer3",
                                        "3300107", "SdkPayFunnel",
                                        "上报订单到服务器3：" + purchase.getOrderId() +
                                                purchase.getOriginalJson());
                                TaskUploadGooglePayByConsume(userOrder, gpOrderId, jsonStr,
                                        userOrder.getGameVersion(), userOrder.getCastleLevel(),
                                        userOrder.getRoleId(), userOrder.getRoleLevel(), purchase);
                            }
                        }

                    } else {
                        Logger.debug(TAG, "当前订单为v2版本订单");
                        JSONObject payloadJson = new JSONObject(developerPayload);
                        String mUserId = payloadJson.optString("userId");
                        // A missing transaction id becomes the 14-digit purchase time followed by
                        // the user id minus its first five characters. This differs from
                        // uploadNoInfoOrderToBigData, which uses the whole user id.
                        String mTransId = payloadJson.optString("transId", "");
                        if (TextUtils.isEmpty(mTransId)) {
                            long mPurchaseTime = purchase.getPurchaseTime();
                            mTransId = DeviceInfo.formatTime("yyyyMMddHHmmss", mPurchaseTime) + mUserId.substring(5);
                        }
                        String mGoodsName = payloadJson.optString("goodsName");
                        String mCpPayLoad = payloadJson.optString("cpPayload");
                        // optDouble yields NaN when the amount is missing.
                        // TaskUploadGooglePayByConsume sends that value as the string "NaN".
                        double mAmount = payloadJson.optDouble("amount");
                        String mCurrency = payloadJson.optString("currency");
                        String mNotice = payloadJson.optString("notice");
                        String mServerId = payloadJson.optString("servId");
                        String mPayType = payloadJson.optString("payType");

                        final UserOrder selectedUserOrder = new UserOrder();
                        selectedUserOrder.setUserId(mUserId);
                        selectedUserOrder.setTransId(mTransId);
                        selectedUserOrder.setGoodsName(mGoodsName);
                        selectedUserOrder.setMarkMsg(mCpPayLoad);
                        selectedUserOrder.setAmount(mAmount);
                        selectedUserOrder.setCurrency(mCurrency);
                        selectedUserOrder.setNoticeUrl(mNotice);
                        selectedUserOrder.setServerId(mServerId);
                        // The product id is the SKU list's toString, for example "[gem_100]",
                        // rather than a single SKU.
                        selectedUserOrder.setProductId(purchase.getSkus().toString());
                        selectedUserOrder.setPayType(mPayType);
                        String mGameVer = payloadJson.optString("gameVer");
                        String mRoleId = payloadJson.optString("roleId");
                        String mRoleLevel = payloadJson.optString("roleLevel");
                        String mCastleLevel = payloadJson.optString("castleLevel");

                        System.out.println("Jaltevia 未消耗订单二次上报" + purchase.getOrderId());
                        TaskUploadGooglePayByConsume(selectedUserOrder, gpOrderId, jsonStr,
                                mGameVer, mCastleLevel, mRoleId, mRoleLevel, purchase);
                    }

                }
            }
        } catch (Exception e) {
            // Any failure while preparing the report consumes the purchase at once, and the error
            // is recorded as an event.
            consume(purchase);
            EventLogger.logEvent(KarmaSDK.getInstance().getContext(), "startUploadKarmaServerException",
                    "3300109", "SdkPayFunnel",
                    e.toString());
            Logger.error("uploadKarmaServer：" + e.toString());
        }
    }

    /**
     * Sends a reward purchase to the pre-registration endpoint. It requires a context, a purchase,
     * a successful login and a configured list of reward items. A send event is logged before the
     * request, and the request itself runs on a new thread.
     */
    public static void uploadPreRegistEvent(Purchase purchase) {
        Context context = KarmaSDK.getInstance().getContext();
        if (context != null
                && purchase != null
                && KarmaSDK.getInstance().isCheckLoginSuc()
                && DeviceInfo.getPreRegistItems().size() != 0) {
            Logger.debug(TAG, "发现了预注册奖励：" + purchase.getOriginalJson());
            final String iap = purchase.getSkus().toString();
            final String payToken = purchase.getPurchaseToken();
            JsonObject o = new JsonObject();
            o.addProperty("iap", iap);
            o.addProperty("payToken", payToken);
            EventLogger.logPreRegistEvent(context, "sdk_preregist_awards_send", null, "SDKPreRegistAwards", o.toString());
            new Thread() {
                @Override
                public void run() {
                    try {
                        //本次发送请求的发送时间
                        Long timestamp = DeviceInfo.getTimestamp();
                        //原文结合服务器md5校验
                        JsonObject obj = new Gson().fromJson(purchase.getOriginalJson(), JsonObject.class);
                        obj.addProperty("appId", DeviceInfo.getAppId(null));
                        obj.addProperty("cpId", DeviceInfo.getCpId(null));
                        obj.addProperty("channelId", DeviceInfo.getChannelId(null));
                        obj.addProperty("userId", KarmaSDK.mDataBean.getUserId());
                        obj.addProperty("deviceId", DeviceInfo.getDeviceId());
                        obj.addProperty("roleId", KarmaSDK.mDataBean.getRoleId());
                        obj.addProperty("serverId", KarmaSDK.mDataBean.getZoneId());
                        obj.addProperty("timestamp", timestamp);

                        JsonParser parser = new JsonParser();
                        JsonElement json = parser.parse(obj.toString());
                        JsonUtils.sortKeys(json);

                        String origin = "";
                        // Every top-level key and value is concatenated in the order the entries
                        // have after JsonUtils.sortKeys, and then the pre-registration key is
                        // appended. For example, {a:"1", b:"x"} gives "a1bx" followed by the key.
                        // A nested object throws from getAsString, which the catch logs, and
                        // nothing is sent.
                        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                            origin = origin + entry.getKey();
                            origin = origin + entry.getValue().getAsString();
                        }
                        origin = origin + DeviceInfo.getPreRegistKey();
                        Logger.debug(TAG, "pregist sign origin length:" + origin.length());
                        String sign = Md5Utils.md5(origin);
                        // The MD5 sign is added to obj and the result is re-parsed and re-sorted.
                        // The posted body therefore carries the sign among the sorted fields.
                        obj.addProperty("sign", sign);
                        json = parser.parse(obj.toString());
                        JsonUtils.sortKeys(json);
                        JSONObject res = ResponseBuilder.postJson(DeviceInfo.getBaseUrl() + "sdk/android/v1/registry/report.json",
                                json.getAsJsonObject().toString(), context);
                        // A null response logs nothing and leaves the purchase unconsumed, so the
                        // next reward scan retries it.
                        if (res != null) {
                            int statusCode = res.optInt(StringTable.strings[26], 0);
                            String regist = res.optString(StringTable.strings[27], "");
                            Logger.debug(TAG, "预注册发送结果：" + regist);
                            // A transport 200 passes the server code from the body, together with
                            // the server message unless the code is 200. A transport failure
                            // passes the HTTP status and the raw body text. Only a server code of
                            // 200 leads to consumption in syncPreRegistResult.
                            if (statusCode == 200) {
                                JSONObject j = new JSONObject(regist);
                                int serverStatusCode = j.optInt(StringTable.strings[74], 0);
                                String serverStatusMsg = j.optString(StringTable.strings[214], "");
                                if (serverStatusCode == 200) {
                                    syncPreRegistResult(iap, payToken, serverStatusCode, "Success", purchase);
                                } else {
                                    syncPreRegistResult(iap, payToken, serverStatusCode, serverStatusMsg, purchase);
                                }
                            } else {
                                syncPreRegistResult(iap, payToken, statusCode, regist, purchase);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(e.toString());
                    }
                }
            }.start();
        }
    }
}
