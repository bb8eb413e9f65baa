/*
 * Carries the state of one payment attempt as strings, keyed by the payment id given at
 * construction. It has setters but no getters, so its private fields can only be read by
 * reflection-based serialisation such as Gson.
 */
package com.jaltevia.bean;

public class PayEventBean {

    private String payId;
    private String payStatus;
    private String failCode;
    private String failReason;
    private String platformTransid;
    private String thirdTransid;
    private String step;
    private String productSn;
    private String iap;
    /**
     * retryTimes is a string like every other field, so callers convert counts before setting
     * them.
     */
    private String retryTimes;
    private String transTime;
    private String payToken;

    /**
     * payId has no setter, so one bean always describes one payment; every other field stays null
     * until its setter is called.
     */
    public PayEventBean(String payId) {
        this.payId = payId;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public void setFailCode(String failCode) {
        this.failCode = failCode;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setPlatformTransid(String platformTransid) {
        this.platformTransid = platformTransid;
    }

    public void setThirdTransid(String thirdTransid) {
        this.thirdTransid = thirdTransid;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setProductSn(String productSn) {
        this.productSn = productSn;
    }

    public void setIap(String iap) {
        this.iap = iap;
    }

    public void setRetryTimes(String retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }
}
