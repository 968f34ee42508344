/*
 * Runs a one-time PayPal payment through a BraintreeFragment for a fixed amount and currency, then
 * turns Braintree's callbacks into a single finishedCheckout call on the listener.
 * startCheckoutProcess begins the flow. A created nonce produces a success status plus a map of
 * the nonce and payer details, a cancel produces null status and null details, and an error
 * produces a failure status with no details. Nested Braintree field errors are converted
 * recursively into BraintreeFieldError trees.
 */
package com.elsadex.libs.spa.handlers;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.BraintreeError;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.PostalAddress;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.models.BraintreeFieldError;
import com.elsadex.libs.spa.models.BraintreeStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PayPalCheckoutHandler extends BraintreeCheckoutHandler
{

    private final String currencyCode;
    private final String amount;
    private final BraintreeFragment braintreeFragment;
    private final BraintreeCheckoutListener listener;

    public PayPalCheckoutHandler(BraintreeFragment braintreeFragment, String amount, String currencyCode, BraintreeCheckoutListener listener)
    {
        super();
        this.currencyCode = currencyCode;
        this.amount = amount;
        this.braintreeFragment = braintreeFragment;
        this.listener = listener;
    }

    @Override
    public void startCheckoutProcess()
    {
        // The amount string and currency code are passed to PayPal unchanged.
        PayPalRequest payPalRequest = new PayPalRequest(amount).currencyCode(currencyCode);
        PayPal.requestOneTimePayment(braintreeFragment, payPalRequest);
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce)
    {

        String paymentMethodNonceString = paymentMethodNonce.getNonce();
        // Empty-string defaults mean the details map always has every key, even when the nonce is
        // not a PayPalAccountNonce.
        String firstName = "";
        String lastName = "";
        String phoneNumber = "";
        String email = "";
        String line1 = "";
        String line2 = "";
        String city = "";
        String state = "";
        String zip = "";

        if (paymentMethodNonce instanceof PayPalAccountNonce)
        {
            PayPalAccountNonce payPalAccountNonce = (PayPalAccountNonce) paymentMethodNonce;
            PostalAddress postalAddress;
            firstName = payPalAccountNonce.getFirstName();
            lastName = payPalAccountNonce.getLastName();
            phoneNumber = payPalAccountNonce.getPhone();
            email = payPalAccountNonce.getEmail();
            // The billing address is read without a null check before its fields are copied.
            postalAddress = payPalAccountNonce.getBillingAddress();
            line1 = postalAddress.getStreetAddress();
            line2 = postalAddress.getExtendedAddress();
            city = postalAddress.getLocality();
            state = postalAddress.getRegion();
            zip = postalAddress.getPostalCode();
        }

        // Keys are fixed names the listener reads; "cost" echoes the requested amount rather than
        // a value returned by PayPal.
        Map<String, String> payPalDetails = new HashMap<>();
        payPalDetails.put("nonceValue", paymentMethodNonceString);
        payPalDetails.put("firstName", firstName);
        payPalDetails.put("lastName", lastName);
        payPalDetails.put("phoneNumber", phoneNumber);
        payPalDetails.put("email", email);
        payPalDetails.put("line1", line1);
        payPalDetails.put("line2", line2);
        payPalDetails.put("city", city);
        payPalDetails.put("state", state);
        payPalDetails.put("zip", zip);
        payPalDetails.put("cost", amount);

        // Success is reported with a status constructed from true alone, alongside the details
        // map.
        listener.finishedCheckout(new BraintreeStatus(true), payPalDetails);


    }

    @Override
    public void onCancel(int requestCode)
    {
        // Cancellation reports both arguments as null, unlike an error, which always carries a
        // non-null status.
        listener.finishedCheckout(null, null);
    }

    @Override
    public void onError(Exception error)
    {
        BraintreeStatus status;
        // ErrorWithResponse carries a message, HTTP status code, raw error response and field
        // errors, all forwarded; any other exception collapses to a fixed message.
        if (error instanceof ErrorWithResponse)
        {
            ErrorWithResponse errorWithResponse = (ErrorWithResponse) error;
            ArrayList<BraintreeFieldError> fieldErrors = new ArrayList<>();
            for (BraintreeError braintreeError : errorWithResponse.getFieldErrors())
            {
                fieldErrors.add(toFieldError(braintreeError));
            }
            status = new BraintreeStatus(false, errorWithResponse.getMessage(),
                    errorWithResponse.getStatusCode(), errorWithResponse.getErrorResponse(), fieldErrors);
        }
        else
        {
            // The exception's own message is not passed on, only this fixed text.
            status = new BraintreeStatus(false, "Non-user data error");
        }

        listener.finishedCheckout(status, null);

    }

    /**
     * Recursive: an error with no nested errors becomes a leaf holding its message and field,
     * otherwise a node holding its converted children. Example: an error on "creditCard" with one
     * nested error on "number" yields a node with one leaf child.
     */
    private BraintreeFieldError toFieldError(BraintreeError error)
    {
        if (error.getFieldErrors().size() == 0)
        {
            return new BraintreeFieldError(error.getMessage(), error.getField());
        }
        ArrayList<BraintreeFieldError> fieldErrors = new ArrayList<>();
        for (BraintreeError nestedError : error.getFieldErrors())
        {
            fieldErrors.add(toFieldError(nestedError));
        }

        return new BraintreeFieldError(error.getMessage(), error.getField(), fieldErrors);
    }
}
