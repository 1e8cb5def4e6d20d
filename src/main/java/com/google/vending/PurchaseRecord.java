/*
 * Mutable record of one stored order, wrapping its JSON. fromJson must run first, since the
 * setters write into data and a fresh record has none. Each setter updates both the field and the
 * matching JSON key so the two stay in step.
 */
package com.google.vending;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseRecord {
    public String purchaseTime = "";
    public int status = 0;
    public boolean uploaded = false;
    public JSONObject data;

    public final PurchaseRecord fromJson(@NonNull JSONObject json) throws JSONException {
        data = json;
        // getString throws JSONException when purchaseTime is missing, and data has already been
        // assigned by then.
        purchaseTime = json.getString("purchaseTime");
        return this;
    }

    @NonNull
    public final PurchaseRecord setStatus(int state) throws JSONException {
        status = state;
        data.put("status", state);
        return this;
    }

    public final PurchaseRecord setUploaded(boolean updated) throws JSONException {
        uploaded = updated;
        data.put("uploaded", updated);
        return this;
    }
}
