// Stand-in for Square's Reader SDK (com.squareup.sdk.reader), a card-payment service with a card
// reader that is not rebuilt here: only the members the print SDK calls. Checkouts end cancelled.
package com.squareup.sdk.reader.core;

/** Either a success value or an error. */
public final class Result<S, E> {

    private final S successValue;
    private final E error;

    private Result(S successValue, E error) {
        this.successValue = successValue;
        this.error = error;
    }

    public static <S, E> Result<S, E> failure(E error) {
        return new Result<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public S getSuccessValue() {
        return successValue;
    }

    public E getError() {
        return error;
    }
}
