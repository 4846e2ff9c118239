package com.ss.union.sdk.ad.dto;

import android.content.Context;

/**
 * Stand-in for the LG ad SDK's load request (an ad service, not rebuilt): the fields an ad load
 * is given.
 */
public class LGBaseConfigAdDTO {
    public Context context;
    public String codeID;
    public ExpectedImageSize expectedImageSize;
    public int videoPlayOrientation;

    public static class ExpectedImageSize {
        public final int width;
        public final int height;

        public ExpectedImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
