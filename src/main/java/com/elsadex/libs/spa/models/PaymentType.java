/*
 * Only names are compared, so renaming a constant breaks matching with the web app's name for that
 * method.
 */
package com.elsadex.libs.spa.models;

/**
 * The web app's payment methods, matched by upper-cased name ("paypalexpress" gives PAYPALEXPRESS)
 * and sent back by name. PayPal runs through Braintree and Square's Reader SDK takes card
 * payments in person; CREDITCARD is the web app's own card form (card.io only scans the card), so
 * the app starts no checkout for it.
 */
public enum PaymentType {
    PAYPALEXPRESS,
    SQUARECREDITCARDECOM,
    CREDITCARD
}
