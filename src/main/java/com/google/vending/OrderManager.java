/*
 * Keeps an in-memory table of purchase records, keyed by each record's purchaseTime, and persists
 * it as a JSON array in a file under the app's files directory. init must run first: it sets
 * storageDir, which saveOrders builds its path from, and reloads the table from that file. Every
 * mutating method rewrites the whole file after its change. Records whose uploaded flag is false
 * are sent as one batch with user identifiers, and OrderUploadCallback marks exactly that batch
 * uploaded when the request succeeds.
 */
package com.google.vending;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.plugin.analytics.AnalyticsControl;
import com.calbetor.lib.base.NetWorkHelper;
import com.calbetor.lib.base.SharedPreferencesUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.BillingManager;
import unnamed.FileUtils;

public final class OrderManager {
    /**
     * Empty until init sets it to the app's files directory path.
     */
    public static String storageDir = "";
    /**
     * Maps a purchaseTime string to its PurchaseRecord, so two purchases with the same
     * purchaseTime cannot both be stored.
     */
    public static Hashtable orders = new Hashtable();

    /**
     * Gathers every record whose uploaded flag is false into one batch and sends nothing when none
     * are pending. The flag changes only in the success callback, so calling this again before the
     * response arrives resends the same records.
     */
    public static synchronized void uploadPendingOrders (final Context context) {
        final ArrayList list = new ArrayList();
        final Collection<PurchaseRecord> values = OrderManager.orders.values();
        for (final PurchaseRecord entry : values) {
            if (!entry.uploaded) {
                list.add(entry);
            }
        }
        if (list.size() > 0) {
            uploadOrders(context, list);
        }
    }

    /**
     * Called by OrderUploadCallback on success with the same list that was uploaded.
     */
    public static void onOrdersUploaded (final ArrayList list) {
        setUploaded(list);
    }

    /**
     * Writes only each record's data JSON, and init reads status and uploaded back from those same
     * objects. Any exception is swallowed, so a failed write leaves the previous file in place.
     */
    public static void saveOrders () {
        try {
            final JSONArray array = new JSONArray();
            final Collection<PurchaseRecord> values = OrderManager.orders.values();
            for (final PurchaseRecord entry : values) {
                array.put(entry.data);
            }
            FileUtils.writeFile(OrderManager.storageDir + "/l.dat", array.toString());
        }
        catch (Exception ex) {
        }
    }

    /**
     * Clears the table before parsing, so an unreadable or malformed file leaves it empty. A bad
     * entry is skipped alone and the loop continues with the next one.
     */
    public static void init (Context context) {
        storageDir = context.getFilesDir().getPath();
        String content = FileUtils.readFile(storageDir + "/l.dat");
        OrderManager.orders.clear();
        try {
            JSONArray array = new JSONArray(content);
            int length = array.length();
            int i = 0;
            while (i < length) {
                try {
                    JSONObject item = array.getJSONObject(i);
                    PurchaseRecord record = new PurchaseRecord().fromJson(item).setStatus(item.getInt("status"));
                    // An entry without an uploaded field that has status 2 is rewritten as status
                    // 1 and marked uploaded. Any other status keeps whatever uploaded value
                    // fromJson produced.
                    if (item.has("uploaded")) {
                        record.setUploaded(item.getBoolean("uploaded"));
                    } else {
                        if (record.status == 2) {
                            record.setStatus(1).setUploaded(true);
                        }
                    }
                    // When two entries share a purchaseTime, the later one in the array replaces
                    // the earlier one.
                    OrderManager.orders.put(record.purchaseTime, record);
                } catch (Exception ignored) {
                }
                ++i;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * True only when purchaseTime is non-empty and already present in the table.
     */
    public static boolean inspect (String purchaseTime) {
        boolean inspectResult = true;
        if (TextUtils.isEmpty(purchaseTime)) {
            inspectResult = false;
        } else {
            if (!OrderManager.orders.containsKey(purchaseTime)) {
                inspectResult = false;
            }
        }
        return inspectResult;
    }

    /**
     * Sets status 1, which isOrderCompleted reports as completed. An unknown purchaseTime changes
     * nothing and skips the save.
     */
    public static synchronized void markConsumed (String purchaseTime) {
        PurchaseRecord record = (PurchaseRecord) OrderManager.orders.get(purchaseTime);
        if (record != null) {
            try {
                record.setStatus(1);
            }
            catch (Exception ignored) {
            }
            saveOrders();
        }
    }

    /**
     * Sets acknowledged on every record whose data has a matching purchaseToken. A record without
     * that key throws JSONException, which is logged, and the loop moves on. The file is saved
     * even when nothing matched.
     */
    public static void acknowledgeByToken (String purchaseToken) {
        Iterator iterator = OrderManager.orders.values().iterator();
        for (; iterator.hasNext();) {
            PurchaseRecord record = (PurchaseRecord)iterator.next();
            try {
                if (purchaseToken.equals(record.data.getString("purchaseToken"))) {
                    record.data.put("acknowledged", true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        saveOrders();
    }

    /**
     * Builds one request holding the orders array, API version 4, the analytics and attribution
     * user ids, and accountId only when it is non-empty. If putting any of these fails, the partly
     * built payload is still sent. The callback keeps the list so that only these records are
     * marked uploaded.
     */
    public static synchronized void uploadOrders (Context context, ArrayList orders) {
        if (orders.size() > 0) {
            JSONObject dataJson = new JSONObject();
            JSONArray orderArray = new JSONArray();
            for (int i = 0; i < orders.size(); ++i) {
                PurchaseRecord record = (PurchaseRecord) orders.get(i);
                orderArray.put(record.data);
            }
            try {
                dataJson.put("orders", orderArray);
                dataJson.put("_cloudApiVersion", 4);
                dataJson.put("taDistinctId", AnalyticsControl.getUserDistinctId(context));
                dataJson.put("afUserId", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
                if (!android.text.TextUtils.isEmpty(AppUtils.getAccountId(context))) {
                    dataJson.put("accountId", AppUtils.getAccountId(context));
                }
            } catch (Exception ignored) {
            }
            // Upload endpoint is chosen by test mode
            NetWorkHelper.sendJsonRequest(context, NetWorkHelper.log1((BillingManager.isTestMode() ? "" : "")),
                    dataJson, new OrderUploadCallback(orders));
        }

    }

    /**
     * Inserts a new record with status 0 and uploaded false, saves, and returns it. A purchaseTime
     * already in the table, or data that fails to parse, returns null and leaves the table
     * unchanged.
     */
    public static synchronized PurchaseRecord addOrder (String data) {
        PurchaseRecord entry = null;
        try {
            JSONObject dataJson = new JSONObject(data);
            PurchaseRecord record = new PurchaseRecord().fromJson(dataJson);
            record.setStatus(0).setUploaded(false);
            if (!OrderManager.orders.containsKey(record.purchaseTime)) {
                OrderManager.orders.put(record.purchaseTime, record);
                saveOrders();
                entry = record;
            }
        } catch (Exception ex) {
            entry = null;
        }
        return entry;
    }

    /**
     * Null entries are skipped. The file is saved once, after all flags are set.
     */
    public static synchronized void setUploaded (ArrayList orders) {
        int i = 0;
        for (; i < orders.size(); i++) {
            PurchaseRecord record = (PurchaseRecord) orders.get(i);
            if (record != null) {
                try {
                    record.setUploaded(true);
                }
                catch (Exception ignored) {
                }
            }
        }
        saveOrders();
    }

    /**
     * Returns true only for a known record with status 1. An unknown purchase is added as a
     * pending order and reports false, and it keeps reporting false until markConsumed sets status
     * 1. Data that does not parse also returns false.
     */
    public static synchronized boolean isOrderCompleted (String data) {
        boolean ret = false;
        try {
            String time = new JSONObject(data).getString("purchaseTime");
            PurchaseRecord record = (PurchaseRecord) orders.get(time);
            if (record != null) {
                if (record.status == 1) {
                    ret = true;
                }
            } else {
                addOrder(data);
            }
        } catch (Exception ignored) {
        }
        return ret;
    }

    /**
     * Keys are decimal strings, so a time of 1234 looks up "1234".
     */
    public static PurchaseRecord getOrderByTime (long timeMillis) {
        return (PurchaseRecord) orders.get(String.valueOf(timeMillis));
    }

    /**
     * Reads the count from the "user" preferences and returns 0 when it is unset.
     */
    public static int getPurchaseCount (Context context) {
        return new SharedPreferencesUtils(context, "user").get("sdk_purchase_count", 0);
    }

    /**
     * With a null item, the data is returned unchanged. Otherwise a developerPayload string
     * describing the item is added to a copy of the purchase JSON. If purchaseTime is missing or
     * anything else fails, the original data is returned instead. itemRevenue comes from the
     * configured price, while itemPrice comes from getPrice, which may use store details.
     */
    public static String buildDeveloperPayload (ProductItem item, String data) {
        String payload = null;
        if (item == null) {
            payload = data;
        } else {
            try {
                JSONObject record = new JSONObject(data);
                long purchaseTime = record.getLong("purchaseTime");
                JSONObject payloadObj = new JSONObject();
                payloadObj.put("shopItemId", item.shopItemId);
                payloadObj.put("name", item.name);
                payloadObj.put("consumable", item.consumableType);
                payloadObj.put("group", ProductCatalog.getGroupIndex());
                payloadObj.put("time", purchaseTime);
                payloadObj.put("itemRevenue", Float.valueOf(new BigDecimal(item.price).floatValue()));
                payloadObj.put("itemPrice", Float.valueOf(new BigDecimal(item.getPrice()).floatValue()));
                payloadObj.put("productId", item.payId);
                payloadObj.put("currency", item.getCurrencyCode());
                record.put("developerPayload", payloadObj.toString());
                payload = record.toString();
            } catch (Exception e) {
                e.printStackTrace();
                payload = data;
            }
        }
        return payload;
    }
}
