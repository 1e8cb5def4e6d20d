/*
 * Handles the product-config request. On success the body is saved and parsed; on failure the last
 * saved config is loaded and parsed instead. Either way, the parsed ids are used to request
 * product details, and the manager's listener, if any, is told the outcome.
 */
package com.google.vending;

import unnamed.BillingManager;
import unnamed.ConfigRequestCallback;

public final class ServerConfigListener implements ConfigRequestCallback {
    public final BillingManager manager;

    public ServerConfigListener(BillingManager billingManager) {
        manager = billingManager;
    }

    @Override
    public final void onRequestSuccess(String body) {
        // Saving before parsing lets a later failed request fall back to this body.
        ProductCatalog.saveProductConfig(body);
        ProductCatalog.parseProductConfig(body);
        // requestProductsAndConfig reads ProductCatalog.otherIds and consumableIds, so it must
        // come after parseProductConfig.
        BillingManager.requestProductsAndConfig(ProductCatalog.otherIds, ProductCatalog.consumableIds);
        if (BillingManager.listenerOf(manager) != null) {
            BillingManager.listenerOf(manager).onSeverConfigDataSuccess();
        }
    }

    @Override
    public final void onRequestFailed(int code, String msg) {
        ProductCatalog.loadProductConfig();
        ProductCatalog.parseProductConfig(ProductCatalog.getProductConfig());
        BillingManager.requestProductsAndConfig(ProductCatalog.otherIds, ProductCatalog.consumableIds);

        if (BillingManager.listenerOf(manager) != null) {
            BillingManager.listenerOf(manager).onSeverConfigDataFailed(msg);
        }
    }
}
