/*
 * Single-method callback that receives a loaded product details list.
 */
package com.google.vending;

import java.util.List;

public interface PurchaseResultCallback {
    void onProductsLoaded(List list);
}
