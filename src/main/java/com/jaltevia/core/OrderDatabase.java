/*
 * Keeps UserOrder records in SQLite, keyed by transId. Each row stores the whole order as JSON
 * next to the sdkId, payType and uploadResult columns. saveOrder inserts or overwrites a row with
 * uploadResult "0", and findOrderByTransId rebuilds the order from its JSON, then applies the
 * stored uploadResult. updateOrder and the delete methods change or remove rows by transId, sdkId
 * or payType. Note that updateOrder and deleteOrder use the table name the caller passes instead
 * of TABLE.
 */
package com.jaltevia.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.jaltevia.bean.UserOrder;

// 本地订单库：支付发起时保存订单，上报成功后删除
public class OrderDatabase extends SQLiteOpenHelper {

    private static final String TABLE = StringTable.strings[95];

    public OrderDatabase(Context context) {
        super(context, "karma_order.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (transId TEXT PRIMARY KEY, sdkId TEXT, payType TEXT,"
                + " uploadResult TEXT, orderJson TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveOrder(UserOrder order) {
        ContentValues values = new ContentValues();
        values.put("transId", order.getTransId());
        values.put("sdkId", order.getSdkId());
        values.put("payType", order.getPayType());
        // Every save resets the upload flag to "0", including a re-save of an order that already
        // exists.
        values.put("uploadResult", "0");
        values.put("orderJson", new Gson().toJson(order));
        // CONFLICT_REPLACE keeps a single row per transId, and the newest save wins.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public UserOrder findOrderByTransId(String transId) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"orderJson", "uploadResult"},
                "transId = ?", new String[]{transId}, null, null, null);
        try {
            // Returns null when no row has this transId.
            if (!cursor.moveToFirst()) {
                return null;
            }
            UserOrder order = new Gson().fromJson(cursor.getString(0), UserOrder.class);
            // The column value overrides whatever uploadResult the JSON held, because updateOrder
            // changes only the column.
            order.setUploadResult(cursor.getString(1));
            return order;
        } finally {
            // Closes the cursor even if JSON parsing throws.
            cursor.close();
        }
    }

    public void updateOrder(String table, String transId, String uploadResult) {
        ContentValues values = new ContentValues();
        values.put("uploadResult", uploadResult);
        getWritableDatabase().update(table, values, "transId = ?", new String[]{transId});
    }

    public void deleteOrder(String table, String transId) {
        getWritableDatabase().delete(table, "transId = ?", new String[]{transId});
    }

    public void deleteSdkOrder(String sdkId) {
        getWritableDatabase().delete(TABLE, "sdkId = ?", new String[]{sdkId});
    }

    public void deleteOrdersByType(String payType) {
        getWritableDatabase().delete(TABLE, "payType = ?", new String[]{payType});
    }
}
