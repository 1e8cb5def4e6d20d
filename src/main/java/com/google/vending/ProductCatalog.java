/*
 * Holds a static product catalog keyed by shopItemId, built from a product config JSON object,
 * with consumable and other ids kept in separate lists. A second string, localConfig, holds an
 * array of store SkuDetails JSON that is matched to items by payId. Both strings live in memory
 * and in files under the app's files directory. The load and save methods use mContext, which only
 * init sets, and init parses whatever strings are in memory at that moment.
 */
package com.google.vending;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FileUtils;

public final class ProductCatalog {
    /**
     * Maps shopItemId to ProductItem. It is null before init and after destroy, so the lookups
     * here assume init has run.
     */
    public static Map products;
    /**
     * Stays "-1" until a parsed config supplies a groupIndex. buildDeveloperPayload copies it into
     * the "group" field.
     */
    public static String groupIndex = "-1";
    public static String productConfig = "{}";
    public static Context mContext;
    /**
     * Holds the shopItemIds of consumable items, while otherIds holds all the rest.
     */
    public static List consumableIds;
    public static List otherIds;
    public static String localConfig = "{}";

    public static ProductItem getProductById (String id) {
        return (ProductItem) products.get(id);
    }

    public static String getProductConfig () {
        return productConfig;
    }

    public static String getGroupIndex () {
        return groupIndex;
    }

    /**
     * A null or empty config is ignored, and both the groupIndex and inAppProductInfo keys are
     * optional. The id lists are cleared and refilled only when the array is non-empty. The
     * products map is never cleared, so items absent from a newer config remain. An entry without
     * shopItemId throws and stops parsing of every entry after it.
     */
    public static void parseProductConfig (String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONArray productInfo = null;
            JSONObject data = new JSONObject(config);
            if (data.has("groupIndex")) {
                groupIndex = data.getString("groupIndex");
            }
            if (data.has("inAppProductInfo")) {
                productInfo = data.getJSONArray("inAppProductInfo");
            }
            if (productInfo != null && productInfo.length() != 0) {
                if (otherIds == null) {
                    otherIds = new ArrayList();
                }

                if (consumableIds == null) {
                    consumableIds = new ArrayList();
                }

                if (productInfo.length() > 0) {
                    consumableIds.clear();
                    otherIds.clear();
                }

                for (int i = 0; i < productInfo.length(); ++i) {
                    JSONObject pinfo = productInfo.getJSONObject(i);
                    String id = pinfo.getString("shopItemId");
                    if (!TextUtils.isEmpty(id)) {
                        ProductItem item = new ProductItem(pinfo);
                        // A repeated shopItemId replaces the earlier item, but its id is added to
                        // a list again.
                        products.put(id, item);
                        if (item.isConsumable()) {
                            consumableIds.add(id);
                        }
                        else {
                            otherIds.add(id);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * After this, init must run again before any lookup, because products is null.
     */
    public static void destroy () {
        if (products != null) {
            products.clear();
            products = null;
        }
        if (consumableIds != null) {
            consumableIds.clear();
            consumableIds = null;
        }
        if (otherIds != null) {
            otherIds.clear();
            otherIds = null;
        }
    }

    /**
     * config is a JSON array of SkuDetails JSON strings. All of them are parsed into a sku-keyed
     * map before any item is touched, so one bad element leaves every item unchanged. Items with
     * no matching payId keep their previous skuDetails.
     */
    public static void applySkuDetails (String config) {
        try {
            JSONArray productInfo = new JSONArray(config);
            if (productInfo.length() > 0) {
                if (products != null && products.size() > 0) {
                    Map skuDetailsMap = new TreeMap();
                    for (int i = 0; i < productInfo.length(); ++i) {
                        SkuDetails details  = new SkuDetails(productInfo.getString(i));
                        skuDetailsMap.put(details.getSku(), details);
                    }
                    Iterator iterator = products.keySet().iterator();
                    while (iterator.hasNext()) {
                        String id = (String) iterator.next();
                        ProductItem item = (ProductItem) products.get(id);
                        if (skuDetailsMap.containsKey(item.payId)) {
                            item.skuDetails = ((SkuDetails) skuDetailsMap.get(item.payId));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the in-memory string and overwrites the s.dat file.
     */
    public static void saveLocalConfig (String config) {
        localConfig = config;
        FileUtils.writeFile(mContext.getFilesDir().getPath() + "/s.dat", localConfig);
    }

    public static void mergeLocalConfig (String newConfig) {
        try {
            JSONArray localArray = new JSONArray(localConfig);
            JSONArray newArray = new JSONArray(newConfig);
            Map productMap = new HashMap();
            int i;
            for (i = 0; i < localArray.length(); i++) {
                JSONObject product = localArray.getJSONObject(i);
                productMap.put(product.getString("productId"), product);
            }
            // Because this loop runs second, an entry from newConfig replaces a local entry with
            // the same productId.
            for (i = 0; i < newArray.length(); i++) {
                JSONObject product = newArray.getJSONObject(i);
                productMap.put(product.getString("productId"), product);
            }
            JSONArray mergedArray = new JSONArray();
            Iterator iterator = productMap.keySet().iterator();
            while (iterator.hasNext()) {
                String id = (String) iterator.next();
                mergedArray.put(productMap.get(id));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getLocalConfig () {
        return localConfig;
    }

    public static void saveProductConfig (String config) {
        productConfig = config;
        FileUtils.writeFile(mContext.getFilesDir().getPath() + "/2.dat", productConfig);
    }

    /**
     * The products map is created only once, so calling init again keeps existing items. With the
     * default localConfig of "{}", which is an object, the array parse in applySkuDetails fails
     * and no details are attached.
     */
    public static void init (Context context) {
        if (products == null) {
            products = new HashMap();
        }
        mContext = context;
        if (productConfig == null) {
            productConfig = "{}";
        }
        if (localConfig == null) {
            localConfig = "{}";
        }
        parseProductConfig(productConfig);
        applySkuDetails(localConfig);
    }

    /**
     * Scans items in HashMap order and returns the first whose payId matches, or null when none
     * does.
     */
    public static ProductItem findProductByPayId (String payID) {
        Iterator iterator = products.keySet().iterator();
        while (true) {
            if (iterator.hasNext()) {
                String key = (String) iterator.next();
                ProductItem item = (ProductItem) products.get(key);
                if (!payID.equals(item.payId)) {
                    continue;
                }
                return item;
            }
            return null;
        }
    }

    /**
     * Replaces localConfig with whatever readFile returns, and init swaps a null value for "{}".
     */
    public static void loadLocalConfig() {
        localConfig = FileUtils.readFile(mContext.getFilesDir().getPath() + "/s.dat");
    }

    public static void loadProductConfig() {
        productConfig = FileUtils.readFile(mContext.getFilesDir().getPath() + "/2.dat");
    }
}
