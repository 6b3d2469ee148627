/*
 * Callback whose single method, onParsed, receives a ParseResult.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

public interface ParseCallback {
    void onParsed(ParseResult result);
}
