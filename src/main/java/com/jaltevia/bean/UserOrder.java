/*
 * Describes one purchase from the moment the game starts it until it is reported. The game fills
 * product, price and account fields; KarmaSDK.versePay then adds the transaction id, SDK id, app
 * name, language and role details. It saves the order in the OrderDatabase and also stores it as
 * Gson JSON in shared preferences keyed by product id. The same object is passed to PayUtils once
 * Google Play reports the purchase.
 */
package com.jaltevia.bean;

public class UserOrder {

    /**
     * Set by versePay to a 14-digit local timestamp followed by a random number from 100000 to
     * 999999, so it is always 20 digits; it also follows the # in both ids handed to Play Billing.
     */
    private String transId;
    /**
     * A random UUID assigned on each versePay call.
     */
    private String sdkId;
    private String userId;
    private String productId;
    private String goodsName;
    private String markMsg;
    /**
     * Kept as a double, so amounts such as 0.99 may not be held exactly.
     */
    private double amount;
    private String noticeUrl;
    private String currency;
    private String priceDesc;
    private String giftType;
    /**
     * Passed to Play Billing as the product type when querying product details, so it must be one
     * of the billing library's type values.
     */
    private String payType;
    private boolean noPlatformOrder;
    private String payId;
    private String cpOrderId;
    private String productSn;
    private String appName;
    private String cpName;
    private String RSA_PRIVATE;
    /**
     * Filled by versePay from the zone id of the last DataBean the game submitted.
     */
    private String serverId;
    private String language;
    /**
     * These four role fields are copied from the shared DataBean at the start of versePay and
     * passed again to PayUtils after the purchase.
     */
    private String gameVersion;
    private String castleLevel;
    private String roleId;
    private String roleLevel;
    private String uploadResult;

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getSdkId() {
        return sdkId;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getMarkMsg() {
        return markMsg;
    }

    public void setMarkMsg(String markMsg) {
        this.markMsg = markMsg;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public boolean isNoPlatformOrder() {
        return noPlatformOrder;
    }

    public void setNoPlatformOrder(boolean noPlatformOrder) {
        this.noPlatformOrder = noPlatformOrder;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductSn() {
        return productSn;
    }

    public void setProductSn(String productSn) {
        this.productSn = productSn;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCpName() {
        return cpName;
    }

    public String getRSA_PRIVATE() {
        return RSA_PRIVATE;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    public void setCastleLevel(String castleLevel) {
        this.castleLevel = castleLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getUploadResult() {
        return uploadResult;
    }

    public void setUploadResult(String uploadResult) {
        this.uploadResult = uploadResult;
    }
}
