/*
 * Checked exception that carries a BillingResult. The int and message constructors wrap their
 * arguments in one, and every constructor ends in the last one, which uses the result's message as
 * the exception message and keeps the result for getInfo.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24.a;

public class ReaderException extends Exception {

    BillingResult info;

    public ReaderException(int response, String message) {
        this( new BillingResult(response, message) );
    }

    public ReaderException(int response, String message, Exception cause) {
        this( new BillingResult(response, message), cause );
    }

    public ReaderException(BillingResult info) {
        this(info, null);
    }

    public ReaderException(BillingResult info, Exception cause) {
        super(info.getMessage(), cause);
        this.info = info;
    }

    public BillingResult getInfo() {
        return info;
    }

}
