/*
 * Wraps one Play Store product JSON string, keeping the raw text and copying the commonly used
 * fields out of it at construction.
 */
package com.jaltevia.bean;

import org.json.JSONException;
import org.json.JSONObject;

// Google Play商品信息，由Gson序列化后交给游戏
public class SkuDetails {

    private String itemType;
    private String originalJson;
    private String productId;
    private String type;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String title;
    private String description;

    /**
     * Missing keys give "" for strings and 0 for price_amount_micros, but text that is not a JSON
     * object makes the constructor throw. The micros value is the price times one million, so
     * 1990000 means 1.99 in priceCurrencyCode.
     */
    public SkuDetails(String itemType, String originalJson) throws JSONException {
        this.itemType = itemType;
        this.originalJson = originalJson;
        JSONObject json = new JSONObject(originalJson);
        this.productId = json.optString("productId");
        this.type = json.optString("type");
        this.price = json.optString("price");
        this.priceAmountMicros = json.optLong("price_amount_micros");
        this.priceCurrencyCode = json.optString("price_currency_code");
        this.title = json.optString("title");
        this.description = json.optString("description");
    }

    /**
     * Returns the product id parsed from the JSON.
     */
    public String getSku() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
