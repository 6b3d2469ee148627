/*
 * Pairs a store response code with a message; isSuccess holds only for code 0, and isFailure is
 * its negation.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24.a;

/**
 * Outcome of a billing call: the store's response code (0 is success) and a readable message.
 */
public class BillingResult {

    private int response;
    private String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // The code is appended, so new BillingResult(6, "Inventory read failed") reads "Inventory
        // read failed (response: 6)".
        this.message = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
