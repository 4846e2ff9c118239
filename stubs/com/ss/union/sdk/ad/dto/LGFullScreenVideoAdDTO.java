package com.ss.union.sdk.ad.dto;

/**
 * Stand-in for the LG ad SDK's full-screen video request (an ad service, not rebuilt).
 */
public class LGFullScreenVideoAdDTO extends LGBaseConfigAdDTO {
}
