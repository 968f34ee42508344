/*
 * Mutable holder for a single cart item count, set and read through its accessors.
 */
package com.elsadex.libs.spa.models;

public class CartItemDetails {
    private int cartItemCount;
    public int getmCartItemCount() {
        return cartItemCount;
    }

    public void setmCartItemCount(int cartItemCount) {
        this.cartItemCount = cartItemCount;
    }

}
