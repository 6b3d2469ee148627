/*
 * String helpers that cut out the text from the first begin anchor to the next end anchor after
 * it, with or without the anchors, returning null if either is missing. For "a<b>x</b>c" with
 * anchors "<b>" and "</b>", extractInclusive gives "<b>x</b>" and extractBetween gives "x".
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

public class TextExtractor
{
    public static String extractInclusive(String input, String anchorBegin, String anchorEnd)
    {
        int i;
        int j;

        i = input.indexOf(anchorBegin);
        if (i == -1)
            return null;
        // The end anchor is searched only after the whole begin anchor, so overlapping anchors are
        // not matched.
        j = input.indexOf(anchorEnd, i + anchorBegin.length());
        if (j == -1)
            return null;
        return input.substring(i, j + anchorEnd.length());
    }

    public static String extractBetween(String input, String anchorBegin, String anchorEnd)
    {
        int i;
        int j;

        i = input.indexOf(anchorBegin);
        if (i == -1)
            return null;
        j = input.indexOf(anchorEnd, i + anchorBegin.length());
        if (j == -1)
            return null;
        return input.substring(i + anchorBegin.length(), j);
    }
}
