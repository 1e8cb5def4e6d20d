/*
 * Static facade over the Play Billing client that runs purchases end to end, keeping one lazily
 * created BillingManager as shared state. init stores the Activity, loads order and product data
 * and posts a config request answered by ServerConfigListener. listenerInit then registers the
 * BillingListener, opens the connection and uploads stored orders. pay checks the catalog, records
 * the pending SKU and posts a ConnectionCheckTask to the UI thread. The in-app and subscription
 * SKU queries meet in onSkuDetailsResponse, which may restore owned purchases and resume a pending
 * purchase. Outcomes reach the caller only through notifyResult.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.vending.AcknowledgeListener;
import com.google.vending.BillingStateListener;
import com.google.vending.ConnectionCheckTask;
import com.google.vending.ConsumeListener;
import com.google.vending.InAppQueryCallback;
import com.google.vending.OrderManager;
import com.google.vending.ProductCatalog;
import com.google.vending.ProductItem;
import com.google.vending.PurchaseRecord;
import com.google.vending.PurchaseResultCallback;
import com.google.vending.PurchaseUpdateListener;
import com.google.vending.ServerConfigListener;
import com.google.vending.SkuDetailsListener;
import com.google.vending.SubscriptionQueryCallback;
import com.plugin.analytics.AnalyticsControl;
import com.calbetor.lib.base.NetWorkHelper;
import com.calbetor.lib.base.SharedPreferencesUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingManager {
    /**
     * Selects which of the two strings init passes to NetWorkHelper.log1 as the request target. It
     * is read only while init runs, so set it before calling init.
     */
    public static boolean  testMode;

    /**
     * Maps shop item id to ProductItem for flows that launched successfully. pay creates it lazily
     * and release nulls it, so launchBillingFlow relies on pay having run since the last release.
     */
    public static Map pendingPurchases = null;
    public static Context context = null;

    /**
     * Result codes for notifyResult. 0 means a new purchase and 1 a restored one, and both count
     * as success. Negative codes are failures, and launchBillingFlow may also pass a raw billing
     * response code, which notifyResult treats as a failure.
     */
    public static int PAY_SUCCESS = 0;
    public static int RESTORE_SUCCESS = 1;
    public static int PAY_FAILED = -1;
    public static int PAY_CANCELED = -2;
    public static int PAY_ERROR = -3;

    public BillingClient billingClient;
    /**
     * SKU waiting for a billing flow. pay sets it and launchBillingFlow clears it first. If it is
     * still set when a config query completes, onSkuDetailsResponse launches the purchase again.
     */
    public String pendingSku = null;
    public boolean pendingSubscription = false;
    /**
     * connecting stops startConnection from starting a second attempt while one is running. The
     * static hooks resetConnecting and setConnected change both flags from outside the instance.
     */
    public boolean connecting = false;
    public boolean connected = false;
    /**
     * Counts answers to the current pair of SKU detail queries. queryAllDetails resets it and
     * onSkuDetailsResponse increments it, acting only once the count exceeds 1.
     */
    public static  int configRequestCount;

    public BillingListener listener = null;
    public PurchasesUpdatedListener purchaseListener;


    public static BillingManager instance;

    public BillingManager() {
        // The listener is created before any client exists, so getBillingClient can attach it when
        // it builds one.
        purchaseListener = new PurchaseUpdateListener(this);
    }

    ///////  outside use ////////////

    public static void init(Activity activity) {
        // The context must be an Activity, because launchPurchase and launchBillingFlow cast it
        // back to one.
        context=activity;
        OrderManager.init(activity);
        ProductCatalog.init(activity);
        JSONObject data=new JSONObject();
        try{
            // The request body carries only _cloudApiVersion.
            data.put("_cloudApiVersion", 4);
        }catch (Exception ignored){}
        String url;
        if(testMode){
            url="C+kQK/aAEjG/C1kSSc44T+4Kyo7WxsUAMWC1wwByCK5vov21OTxpJifCgTxsg3bv";
        }else{
            url="s/0MtkQakx93gZJHvUQ+m4/VaDy5w9uB237GbOikO8xIcXJe/XSQWgKfdaY=";
        }
        // Calling getOrCreateInstance here makes the singleton exist before listenerInit runs. The
        // response is handled asynchronously by ServerConfigListener.
        NetWorkHelper.sendJsonRequest(context, NetWorkHelper.log1(url), data, new ServerConfigListener(getOrCreateInstance()));
    }

    /**
     * Call this after init, because getBillingClient builds the client from the stored context and
     * uploadPendingOrders also uses it.
     */
    public static void listenerInit(BillingListener listener){
        getOrCreateInstance().listener = listener;
        getOrCreateInstance().startConnection();
        OrderManager.uploadPendingOrders(context);
    }

    /**
     * Returns silently when the id or the context is null. A catalog miss or missing SkuDetails is
     * reported as PAY_FAILED. The step events trace progress: 1 on entry, 2 after the catalog
     * check, 3 in launchPurchase.
     */
    public static void  pay(String shopItemId,String purchaseScene){
        if(shopItemId==null){
            return;
        }
        if(context==null){
            return;
        }
        sendEvent("step","1");
        if (pendingPurchases == null) {
            pendingPurchases = new HashMap<>();
        }
        ProductItem product = ProductCatalog.getProductById(shopItemId);
        if(product==null || product.skuDetails==null){
            getOrCreateInstance().notifyResult(PAY_FAILED,"no get googleSkuDetails");
            return;
        }
        sendEvent("step","2");
        getOrCreateInstance().pendingSku=shopItemId;
        // A product counts as a subscription when its consumableType equals TYPE_SUBSCRIPTION.
        // Helpers read the flag back through isPendingSubscriptionOf.
        getOrCreateInstance().pendingSubscription=ProductItem.TYPE_SUBSCRIPTION.equals(product.consumableType);
        product.purchaseScene=purchaseScene;
        Bundle bundle= product.toBundle();
        // The submit event carries the count stored before this purchase. onPurchaseSuccess later
        // reports that count plus one.
        bundle.putInt("sdk_purchase_count",OrderManager.getPurchaseCount(context));
        AnalyticsControl.sendThinkingDataEvent("sdk_purchase_submit",bundle);
        getOrCreateInstance().launchPurchase(shopItemId);
    }

    /**
     * Ends the client connection, ignoring any exception, then drops the map, client, context,
     * listener and singleton. The next static call builds a fresh manager with no listener or
     * context, so init and listenerInit are needed again.
     */
    public static void release() {
        try{
            if(getOrCreateInstance().billingClient!=null){
                getOrCreateInstance().billingClient.endConnection();
            }
        } catch (Exception ignored ){}
        if(pendingPurchases!=null){
            pendingPurchases.clear();
        }

        pendingPurchases = null;
        getOrCreateInstance().billingClient=null;
        context=null;
        getOrCreateInstance().listener=null;
        instance=null;

        ProductCatalog.destroy();
    }

    /**
     * Both queries run synchronously. Subscription purchases come first in the result, followed by
     * in-app purchases, each as a JSON string from buildPurchaseJsonList.
     */
    public static ArrayList getAllPurchases() {
        ArrayList allPurchases =new ArrayList();
        List list;
        list=getOrCreateInstance().queryPurchases(true);
        allPurchases.addAll(buildPurchaseJsonList(list));
        list=getOrCreateInstance().queryPurchases(false);
        allPurchases.addAll(buildPurchaseJsonList(list));
        return allPurchases;
    }

    /**
     * Static pass-throughs that let helper classes reach instance state and the private
     * launchBillingFlow.
     */
    public static void launchBillingFlow(BillingManager billingManager, String shopItemId) {
        billingManager.launchBillingFlow(shopItemId);
    }

    public static void connect(BillingManager billingManager) {
        billingManager.startConnection();
    }

    public static  boolean isConnected(){
        return getOrCreateInstance().connected;
    }

    public static boolean isConnectedOf(BillingManager billingManager) {
        return billingManager.connected;
    }

    /**
     * requestProducts only refreshes product data and reports it through onRequestProducts.
     * requestProductsAndConfig also saves config, restores owned purchases and resumes a pending
     * purchase once both answers arrive.
     */
    public static void requestProducts(List productIds, List subscriptionIds){
        queryAllDetails(productIds,subscriptionIds,false);
    }

    public static void requestProductsAndConfig(List productIds, List subscriptionIds){
        queryAllDetails(productIds,subscriptionIds,true);
    }

    public static String getConfigString(){
        return ProductCatalog.getProductConfig();
    }

    /**
     * Maps shop item ids to store pay ids through ProductCatalog.products and drops unknown ids.
     * It then sends both queries, whose callbacks share skuDetailsList. Example: productIds [a, x]
     * where only a is in the catalog gives inapp [a.payId]. Null id lists are treated as empty.
     */
    public static void queryAllDetails(List productIds, List subscriptionIds,boolean isConfigRequest) {
        if(productIds==null){
            productIds=new ArrayList<>();
        }
        if(subscriptionIds==null){
            subscriptionIds=new ArrayList<>();
        }
        try{
            final ArrayList skuDetailsList = new ArrayList();
            // The counter is reset here, before either query is sent, so onSkuDetailsResponse
            // waits for both answers of this batch.
            configRequestCount =0;
            List inapp = new ArrayList();
            List subs = new ArrayList();
            for (String shopItemId:(List<String>) productIds) {
                ProductItem product = (ProductItem) ProductCatalog.products.get(shopItemId);
                if(null != product) {
                    inapp.add(product.payId);
                }
            }
            for (String shopItemId:(List<String>) subscriptionIds) {
                ProductItem product = (ProductItem) ProductCatalog.products.get(shopItemId);
                if(null != product) {
                    subs.add(product.payId);
                }
            }

            getOrCreateInstance().querySkuDetails(inapp, BillingClient.SkuType.INAPP, new InAppQueryCallback(skuDetailsList,isConfigRequest));
            getOrCreateInstance().querySkuDetails(subs, BillingClient.SkuType.SUBS,new SubscriptionQueryCallback(skuDetailsList,isConfigRequest));
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * true selects SUBS and false selects INAPP. The list from the client's synchronous query is
     * returned as the result holds it.
     */
    public final List queryPurchases(boolean subs) {
        String skuType = subs ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        Purchase.PurchasesResult result = getBillingClient().queryPurchases(skuType);
        return result.getPurchasesList();
    }

    /**
     * Returns each purchase's original JSON. When the JSON lacks developerPayload, it is enriched
     * by OrderManager.buildDeveloperPayload with the first catalog product whose payId equals the
     * SKU. A null list yields an empty result, and a lookup exception is only printed.
     */
    public static ArrayList  buildPurchaseJsonList(List list) {
        ArrayList strings = new ArrayList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Purchase purchase = (Purchase) list.get(i);
                String json = purchase.getOriginalJson();
                // This is a plain substring test, so any occurrence of the word, even inside
                // another value, skips enrichment.
                if(!json.contains("developerPayload")){
                    try{
                        Iterator iterator = ProductCatalog.products.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key=(String)iterator.next();
                            ProductItem value=(ProductItem) ProductCatalog.products.get(key);
                            if(purchase.getSku().equals(value.payId)) {
                                json = OrderManager.buildDeveloperPayload(value,json);
                                break;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                strings.add(json);
            }
        }
        return strings;
    }

    /**
     * Walks subscription then in-app purchases and chooses, for each one, between reporting a
     * restore and consuming or acknowledging it. JSON that mentions acknowledged is enriched with
     * its catalog product. If OrderManager does not see that order as completed, it is reported as
     * RESTORE_SUCCESS. Otherwise it is passed to consumePurchase when not yet acknowledged. Any
     * other purchase is consumed when completed, and its stored order, found by purchase time, is
     * re-reported when that order's status is 0.
     */
    public final void processOwnedPurchases() {
        List purchases = queryPurchases(true);
        // The in-app purchases are appended to the list returned for subscriptions.
        purchases.addAll(queryPurchases(false));
        for (int index = 0; index < purchases.size(); ++index) {
            Purchase purchase = (Purchase)purchases.get(index);
            String purchaseJson = purchase.getOriginalJson();
            if(purchaseJson.contains("acknowledged")){
                ProductItem shopItem=null;
                String sku=purchase.getSku();
                Iterator iterator = ProductCatalog.products.keySet().iterator();
                while (iterator.hasNext()) {
                    String key=(String)iterator.next();
                    ProductItem product=(ProductItem) ProductCatalog.products.get(key);
                    if(sku.equals(product.payId)){
                        shopItem=product;
                        break;
                    }
                }
                // shopItem stays null when no catalog product's payId matches the SKU, and it is
                // passed on as is.
                purchaseJson = OrderManager.buildDeveloperPayload(shopItem,purchaseJson);
                boolean completed = OrderManager.isOrderCompleted(purchaseJson);
                if (!completed ) {
                    notifyResult(RESTORE_SUCCESS, purchaseJson);
                } else if (!purchase.isAcknowledged()){
                    consumePurchase(purchaseJson);
                }
            }else{
                boolean consumed = OrderManager.isOrderCompleted(purchase.getOriginalJson());
                if (consumed) {
                    try{
                        consumePurchase(purchase.getOriginalJson());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                PurchaseRecord order = OrderManager.getOrderByTime(purchase.getPurchaseTime());
                // Only a stored order with status 0 is re-reported, and the listener receives that
                // order's data rather than the purchase JSON.
                if (order.status ==0 ) {
                    notifyResult(RESTORE_SUCCESS, order.data.toString());
                }
            }

        }
    }


    /**
     * Parses the purchase JSON and finds the product through the shopItemId inside
     * developerPayload, or else by store productId. Consumable products are consumed and all
     * others are acknowledged. Any parse or lookup failure, including an unknown product, returns
     * before the client or local records are touched.
     */
    public static void consumePurchase(String purchaseJson) {
        String purchaseToken;
        String purchaseTime;
        int purchaseState;
        boolean isConsumable;
        try{
            JSONObject jo = new JSONObject(purchaseJson);
            purchaseToken = jo.getString("purchaseToken");
            purchaseTime = jo.getString("purchaseTime");
            purchaseState = jo.getInt("purchaseState");
            String productId = jo.getString("productId");
            ProductItem item;
            if (jo.has("developerPayload")) {
                String developerPayload = jo.getString("developerPayload");
                JSONObject payloadJson = new JSONObject(developerPayload);
                item=ProductCatalog.getProductById(payloadJson.getString("shopItemId"));
            }else{
                item=ProductCatalog.findProductByPayId(productId);
            }
            isConsumable=ProductItem.TYPE_CONSUMABLE.equals(item.consumableType);
        }catch (Exception e){
            return;
        }
        // A purchaseState of 4 becomes 2 and skips the client call, while every other value is
        // treated as PURCHASED. In both cases the order is still marked consumed locally below.
        int state = 4 == purchaseState ? 2 : Purchase.PurchaseState.PURCHASED;
        BillingManager billingManager = getOrCreateInstance();
        if (Purchase.PurchaseState.PURCHASED==state) {
            if(isConsumable){
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                // The listeners receive the manager, and the acknowledge listener also the token,
                // to handle the asynchronous outcome.
                billingManager.getBillingClient().consumeAsync(consumeParams, new ConsumeListener(billingManager));
            }else{
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                billingManager.getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgeListener(billingManager,purchaseToken));
            }
        }
        OrderManager.markConsumed(purchaseTime);
    }

    /**
     * Lazily builds the client from the stored context and purchaseListener. The library requires
     * enablePendingPurchases before build. clearBillingClient forces a rebuild on the next call.
     */
    public final BillingClient getBillingClient() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context).setListener(purchaseListener)
                    .enablePendingPurchases()
                    .build();
        }
        return billingClient;
    }

    /**
     * Does nothing while an attempt is running. Otherwise it marks the manager disconnected and
     * connecting before handing BillingStateListener to the client, so connected reads false until
     * that listener reports back.
     */
    public final void startConnection() {
        if (connecting) {
            return;
        }
        connected =false;
        connecting = true;
        getBillingClient().startConnection(new BillingStateListener(this));
    }

    /**
     * Nothing is reported or logged when no listener is set. Codes 0 and 1 go to onPaySuccess with
     * a success or success_re event. Every other code logs an error event with msg, or "unknown
     * error" when msg is null, then calls onPayCancel for PAY_CANCELED and onPayFailed otherwise.
     */
    public final void notifyResult(int resultCode, String msg) {
        if (listener != null) {
            if (resultCode == PAY_SUCCESS || resultCode == RESTORE_SUCCESS) {
                listener.onPaySuccess(msg);//支付成功
                if(resultCode == PAY_SUCCESS){
                    sendEvent("success","success");
                }else{
                    sendEvent("success","success_re");
                }

            } else {
                msg=msg==null?"unknown error":msg;
                sendEvent("error",msg);
                if (resultCode == PAY_CANCELED) {
                    listener.onPayCancel();//支付取消
                } else {
                    listener.onPayFailed(msg);//支付失败
                }
            }
        }
    }

    /**
     * Posts a ConnectionCheckTask to the UI thread of the stored Activity, so the context must be
     * an Activity here.
     */
    public final void launchPurchase(String payItem){
        sendEvent("step","3");
        ((Activity)context).runOnUiThread(new ConnectionCheckTask(this,payItem));
    }

    /**
     * pendingSku is cleared first, so a later config refresh will not relaunch this purchase. A
     * product missing from the catalog throws and is caught as PAY_FAILED "pay failed". Missing
     * SkuDetails gives PAY_FAILED with its own message.
     */
    private void launchBillingFlow(String shopItemId) {
        try {
            pendingSku = null;
            final ProductItem product = ProductCatalog.getProductById(shopItemId);
            SkuDetails skuDetails = product.skuDetails;
            sendEvent("step","6");
            if(skuDetails==null){
                notifyResult(PAY_FAILED, "no get googleSkuDetails");
                return;
            }
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            BillingFlowParams flowParams = builder.setSkuDetails(skuDetails)
                    .build();
            BillingResult result = getBillingClient().launchBillingFlow((Activity)context, flowParams);
            int responseCode = result.getResponseCode();
            sendEvent("step","7");
            // 0 means the flow is showing, and its final outcome arrives through purchaseListener.
            // The product is stored in pendingPurchases, which pay must have created.
            if (responseCode == 0) {
                pendingPurchases.put(shopItemId, ProductCatalog.getProductById(shopItemId));
            } else {
                // Codes without a match get an empty message. Apart from USER_CANCELED, the raw
                // code is passed on. For example, ITEM_ALREADY_OWNED is passed with its message
                // and so reaches onPayFailed.
                String msg = BillingClient.ResponseCode.USER_CANCELED == responseCode ? "User pressed back or canceled a dialog" :
                        BillingClient.ResponseCode.SERVICE_UNAVAILABLE == responseCode ? "Network connection is down" :
                                BillingClient.ResponseCode.BILLING_UNAVAILABLE == responseCode ? "Billing API version is not supported for the type requested" :
                                        BillingClient.ResponseCode.ITEM_UNAVAILABLE == responseCode ? "Requested product is not available for purchase" :
                                                BillingClient.ResponseCode.DEVELOPER_ERROR == responseCode ? "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest" :
                                                        BillingClient.ResponseCode.ERROR == responseCode ? "Fatal error during the API action" :
                                                                BillingClient.ResponseCode.ITEM_ALREADY_OWNED == responseCode ? "Failure to purchase since item is already owned" : "";
                if(BillingClient.ResponseCode.USER_CANCELED == responseCode){
                    notifyResult(PAY_CANCELED, msg);
                }else{
                    notifyResult(responseCode, msg);
                }
            }
        }catch (Exception e){
            notifyResult(PAY_FAILED, "pay failed");
        }
    }


    /**
     * Called once per query. Each call appends its SKU JSON to the shared list, and only the
     * second call builds a JSONArray from everything collected. For config requests it saves that
     * array, passes both configs to the listener, restores owned purchases and relaunches a
     * pending SKU. Otherwise it reports the raw string list and merges the array into local
     * config. Both paths end by applying the array to the catalog.
     */
    public static void onSkuDetailsResponse(List skuDetailsList, ArrayList skuDetailsJsonList, boolean isConfigRequest) {
        try{
            configRequestCount++;
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                for (int i = 0; i < skuDetailsList.size(); i++) {
                    SkuDetails sd = (SkuDetails) skuDetailsList.get(i);
                    skuDetailsJsonList.add(sd.getOriginalJson());
                }
            }
            // continue only once both the inapp and the subs query have answered
            if (configRequestCount > 1) {
                JSONArray jsonArray = new JSONArray();
                if (skuDetailsJsonList.size() > 0) {
                    for (int i = 0; i < skuDetailsJsonList.size(); i++) {
                        jsonArray.put(new JSONObject((String) skuDetailsJsonList.get(i)));
                    }
                }
                if(isConfigRequest){
                    ProductCatalog.saveLocalConfig(jsonArray.toString());

                    // An empty answer is still saved first, and then loadLocalConfig runs.
                    if(jsonArray.length()==0){
                        ProductCatalog.loadLocalConfig();
                    }
                    if (getOrCreateInstance().listener != null) {
                        getOrCreateInstance().listener.onConfigData(ProductCatalog.getProductConfig(),ProductCatalog.getLocalConfig());
                    }
                    getOrCreateInstance().processOwnedPurchases();
                    if(getOrCreateInstance().pendingSku!=null){
                        getOrCreateInstance().launchPurchase(getOrCreateInstance().pendingSku);
                    }
                }else{
                    if (getOrCreateInstance().listener != null) {
                        getOrCreateInstance().listener.onRequestProducts(skuDetailsJsonList);
                    }
                    ProductCatalog.mergeLocalConfig(jsonArray.toString());
                }
                ProductCatalog.applySkuDetails(jsonArray.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Updates running totals in the "user" preferences: count is OrderManager's count plus one,
     * and total is the stored total plus the price. Example: a stored 4.99 plus price 0.99 gives
     * about 5.98 as a float. It then sends the success event and sets user properties. Any
     * exception is swallowed.
     */
    public static void onPurchaseSuccess(ProductItem shopItem){
        if(null == shopItem){
            return;
        }
        try {
            int purchaseCount = OrderManager.getPurchaseCount(context) + 1;

            SharedPreferencesUtils userPrefs = new SharedPreferencesUtils(context, "user");
            float all = userPrefs.get("sdk_purchase_total", 0f) + new BigDecimal(shopItem.price).floatValue();
            userPrefs.put("sdk_purchase_total", all);
            userPrefs.put("sdk_purchase_count", purchaseCount);
            userPrefs.apply();

            Bundle bundle= shopItem.toBundle();
            bundle.putInt("sdk_purchase_count",purchaseCount);
            AnalyticsControl.sendThinkingDataEvent("sdk_purchase_success",bundle);

            JSONObject properties = new JSONObject();
            properties.put("sdk_purchase_sum", Float.valueOf(all));
            properties.put("sdk_purchase_count", purchaseCount);
            AnalyticsControl.setUserProperties(context, properties);
        }catch (Exception ignored){
        }

    }


    /**
     * Sends a one-key JSON object under the p_event name. Exceptions are ignored, so analytics
     * errors do not interrupt the purchase flow.
     */
    public static void sendEvent(String type,String subType){
        try {
            JSONObject properties = new JSONObject();
            properties.put(type,subType);
            AnalyticsControl.sendEvent("p_event",properties.toString());
        }catch (Exception ignored){
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Drops the client so the next getBillingClient builds a new one. It always returns null.
     */
    public static BillingClient clearBillingClient(BillingManager billingManager) {
        billingManager.billingClient=null;
        return null;
    }

    public static BillingClient getClient(BillingManager billingManager) {
        return billingManager.getBillingClient();
    }

    public static void reportResult(BillingManager billingManager, int resultCode, String message) {
        billingManager.notifyResult(resultCode,message);

    }
    public static void reportEvent(String type,String subType) {
        sendEvent(type,subType);
    }

    public static BillingManager getInstance() {
        return getOrCreateInstance();
    }

    public static boolean isPendingSubscriptionOf(BillingManager billingManager){
        return billingManager.pendingSubscription;
    }

    /**
     * Each of these setters returns the value it just stored, so a caller can assign inline.
     */
    public static boolean resetConnecting(BillingManager billingManager) {
        billingManager.connecting=false;
        return false;
    }

    public static boolean setConnected(BillingManager billingManager,boolean connected) {
        billingManager.connected=connected;
        return connected;
    }

    public static boolean isConnecting(BillingManager billingManager){
        return billingManager.connecting;
    }

    /**
     * Creates the shared manager on first use, including after release has cleared it.
     */
    public static BillingManager getOrCreateInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public static BillingListener getListener(){
        return getOrCreateInstance().listener;
    }

    public static BillingListener listenerOf(BillingManager billingManager) {
        return billingManager.listener;
    }

    /**
     * The callback is wrapped in SkuDetailsListener together with this manager, and the client's
     * asynchronous answer goes to that listener.
     */
    public final void querySkuDetails(List skuList, String billingType, PurchaseResultCallback callback) {
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList).setType(billingType);
        getBillingClient().querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsListener(this, callback));
    }


    public static String getPendingSku(BillingManager billingManager) {
        return billingManager.pendingSku;
    }

    /**
     * Returns the live map. It is null before pay has run and after release.
     */
    public static Map getPendingPurchases() {
        return pendingPurchases;
    }

    public static boolean isTestMode(){
        return testMode;
    }

    public static int getPayFailedCode(){
        return PAY_FAILED;
    }
    public static int getPayCanceledCode(){
        return PAY_CANCELED;
    }
    public static int getPayErrorCode(){
        return PAY_ERROR;
    }
    public static int getPaySuccessCode(){
        return PAY_SUCCESS;
    }



}
