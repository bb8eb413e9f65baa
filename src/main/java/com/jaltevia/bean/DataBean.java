/*
 * Holds the latest role and account details the game reports, all as strings. KarmaSDK.submitData
 * stores the instance as the shared mDataBean and serialises its fields with Gson, so every field
 * is sent whether or not it has a getter. versePay later copies the zone, version, castle level
 * and role fields from that shared bean into each order. The help-desk links read the fields that
 * have getters. Numeric values such as levels, costs and amounts travel as JSON strings.
 */
package com.jaltevia.bean;

public class DataBean {

    /**
     * Sent to the help desk as userId; versePay takes the order's own userId instead of this one.
     */
    private String userId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    /**
     * Copied into UserOrder.serverId by versePay and sent to the help desk as zoneId.
     */
    private String zoneId;
    private String zoneName;
    private String gameVersion;
    private String castleLevel;
    /**
     * Passed to the help-desk link unchanged; no format is parsed or checked here.
     */
    private String createTime;
    private String totalCost;
    private String balance;
    private String partyName;
    private String vip;
    private String payAmount;
    private String payCurrency;
    private String payGoodsName;
    private String payTransId;
    private String completeSeason;
    private String fivestarHero;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }

    public void setPayGoodsName(String payGoodsName) {
        this.payGoodsName = payGoodsName;
    }

    public void setPayTransId(String payTransId) {
        this.payTransId = payTransId;
    }

    public void setCompleteSeason(String completeSeason) {
        this.completeSeason = completeSeason;
    }

    public void setFivestarHero(String fivestarHero) {
        this.fivestarHero = fivestarHero;
    }
}
