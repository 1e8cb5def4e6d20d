/*
 * Callback contract through which the purchase flow, order upload, server config and store queries
 * report back.
 */
package unnamed;

import java.util.ArrayList;

/**
 * What BillingManager reports: purchase outcomes, order uploads, the server's product config and
 * the store's product details.
 */
public interface BillingListener {
    /** A purchase was paid or restored; the purchase JSON with its developerPayload. */
    void onPaySuccess(String purchaseJson);

    void onPayFailed(String msg);

    /**
     * A cancellation is reported apart from a failure and carries no message.
     */
    void onPayCancel();

    void onOrderUploaded();

    void onOrderUploadedFailed();

    void onSeverConfigDataSuccess();

    void onSeverConfigDataFailed(String error);

    /** The store's details (JSON) answered to a price request. */
    void onRequestProducts(ArrayList<String> skuDetailsJsonList);

    /** The product config and the store's details (JSON array) of its products. */
    void onConfigData(String productConfig, String localConfig);
}
