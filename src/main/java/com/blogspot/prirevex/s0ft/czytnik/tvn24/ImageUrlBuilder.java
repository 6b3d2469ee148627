/*
 * Appends fixed crop parameters and the size, twice, to an image URL; buildImageUrl("u", 300, 200)
 * ends with srcw=300&srch=200&dstw=300&dsth=200.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

public class ImageUrlBuilder {

    public static String buildImageUrl(String originalUrl, int imageWidth, int imageHeight) {
        String sizeParams = "&srcw=" + imageWidth + "&srch=" + imageHeight +
                "&dstw=" + imageWidth + "&dsth=" + imageHeight;
        return originalUrl + "?type=1&srcmode=1&srcx=1/2&srcy=1/2" + sizeParams;
    }
}
