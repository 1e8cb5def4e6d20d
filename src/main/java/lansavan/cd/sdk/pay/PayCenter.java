/*
 * Connects callers to the in-app billing layer in BillingManager. Purchase, consume, price-query
 * and config calls are passed on directly. payInit starts billing on a worker thread and registers
 * a listener that relays pay results and config data as named messages through
 * SDKManager.send2Unity. Those listener messages can only arrive after payInit has registered it.
 * GetOwnedProducts reads past purchases on a worker thread, and GetOwnedProductsSuc cuts each
 * purchase down to productId and purchaseTime before sending the list as a JSON array.
 */
package lansavan.cd.sdk.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mopub.common.util.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;

import unnamed.BillingListener;
import unnamed.BillingManager;

public class PayCenter {

    public PayCenter() {
    }

    /**
     * Returns nothing. In this class, pay outcomes reach the caller only through the listener that
     * payInit registers.
     */
    public void BuySomthing(String productID,String devPayload) {
        BillingManager.pay(productID,devPayload);
    }

    public void DoOrder(String orderId) {
        // The consume request is issued first and logged afterwards.
        BillingManager.consumePurchase(orderId);
        LogCenter.eTest("do order : " + orderId);
    }

    public void GetIapPrice(String productids,String subProductids) {
        // Both lists are required: productids "a,b" with an empty subProductids returns without
        // any request.
        if (productids == null || productids.isEmpty() || subProductids == null || subProductids.isEmpty()) {
            return;
        }
        // Splitting drops trailing empty parts, so an input of "," gives an empty list, which the
        // size check below rejects.
        ArrayList<String> productids_list = new ArrayList<>(Arrays.asList(productids.split(",")));
        ArrayList<String> subProductids_list = new ArrayList<>(Arrays.asList(subProductids.split(",")));
        if (productids_list.size() <=0 || subProductids_list.size()<=0) {
            return;
        } else {
            LogCenter.eTest("request products price: "+  productids + "\nrequest sub product price: "+ subProductids);
            BillingManager.requestProducts(productids_list,subProductids_list);
        }

    }

    // 获取已经支付过的商品信息
    public void GetOwnedProducts(Activity activity) {
        try {
            BillingManager.getAllPurchases();
            PayCenter payCenter = this;
            // The lookup and the result callback both run on this new thread, not on the caller's
            // thread.
            Thread quertThread =  new Thread(() -> {
                ArrayList<String> list = BillingManager.getAllPurchases();
                payCenter.GetOwnedProductsSuc(list);
            });
            quertThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a null or empty config to "", so callers always get a non-null string.
     */
    public String GetPayConfig(){
        String str = BillingManager.getConfigString();
        if (TextUtils.isEmpty(str))
            str = "";
        return str;
    }

    public void payInit(Activity activity) {
        // Small holder that carries the activity into the worker thread's lambda.
        class initVar {
            public Activity act;
        }
        initVar var = new initVar();
        var.act = activity;
        // Init runs off the caller's thread. If init or isConnected throws, the catch only logs,
        // and listenerInit is never reached, so no listener is registered.
        new Thread(() -> {
            BillingListener billListenter = null;
            try {
                BillingManager.init(var.act);
                BillingManager.isConnected();
                billListenter = new BillingListener() {
                    @Override
                    public void onPaySuccess(String orderID) {
                        // A null or empty order id is logged as an error and nothing is sent.
                        if (orderID == null || orderID.isEmpty()) {
                            LogCenter.e("paySuc callback arg is error");
                        } else {
                            LogCenter.eTest("Pay suc: " + orderID);
                            String data = orderID;
                            SDKManager.getInstance().send2Unity("PaySuc", data);
                        }
                    }

                    @Override
                    public void onPayFailed(String arg) {
                        LogCenter.eTest("Pay failed: " + arg);
                        String data = arg;
                        SDKManager.getInstance().send2Unity("PayFailed", data);
                    }

                    @Override
                    public void onPayCancel() {
                        // Cancel is sent with no payload.
                        SDKManager.getInstance().send2Unity("PayCanceled");
                    }

                    @Override
                    public void onOrderUploaded() {
                    }

                    @Override
                    public void onOrderUploadedFailed() {
                    }

                    @Override
                    public void onSeverConfigDataSuccess() {
                    }

                    @Override
                    public void onSeverConfigDataFailed(String error) {
                    }

                    @Override
                    public void onRequestProducts(ArrayList<String> nlist) {}

                    @Override
                    public void onConfigData(String productConfig,String localConfig) {
                        LogCenter.eTest("onConfigData data: " + productConfig);
                        LogCenter.eTest("onConfigData localConfig: " + localConfig);
                        // Each part is forwarded only when non-empty: productConfig "" with
                        // localConfig "{...}" sends only OnIapPrice.
                        if (!TextUtils.isEmpty(productConfig)) {
                            SDKManager.getInstance().send2Unity("OnPayConfigCallBack", productConfig);
                        }
                        if (!TextUtils.isEmpty(localConfig)) {
                            SDKManager.getInstance().send2Unity("OnIapPrice", localConfig);
                        }
                    }
                };
                BillingManager.listenerInit(billListenter);
            } catch (Exception e) {
                LogCenter.eTest("init google pay failed");
            }
        }).start();
    }

    /**
     * An empty list sends "[]". A purchase lacking both keys still adds "{}", so the array length
     * matches the purchase count.
     */
    public void GetOwnedProductsSuc(ArrayList<String> list) {
        ArrayList<Map<String,Object>> list1 = new ArrayList<>();
        try {
            // A null list throws NullPointerException here, which the JSONException handler does
            // not catch.
            if(list.size() != 0){
                for (String str : list) {
                    Map<String, Object> list2 = new HashMap<String, Object>();
                    // If any purchase string fails to parse, control jumps to the catch and
                    // nothing is sent for any purchase.
                    Map<String, String> order = Json.jsonStringToMap(str);
                    if (order.containsKey("productId")) {
                        list2.put("productId", order.get("productId"));
                    }
                    if (order.containsKey("purchaseTime")) {
                        list2.put("purchaseTime", order.get("purchaseTime"));
                    }
                    list1.add(list2);
                }
            }

            LogCenter.eTest("GetOwnedProductsSuc: " +JSON.toJSONString(list1) );
            SDKManager.getInstance().send2Unity("OnQuerySubsProductsFinish", JSON.toJSONString(list1));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
