/*
 * Callback that receives a checkout's BraintreeStatus and a map of string data.
 */
package com.elsadex.libs.spa.listeners;

import com.elsadex.libs.spa.models.BraintreeStatus;

import java.util.Map;

public interface BraintreeCheckoutListener {

    void finishedCheckout(BraintreeStatus checkoutStatus, Map<String, String> datamap);
}
