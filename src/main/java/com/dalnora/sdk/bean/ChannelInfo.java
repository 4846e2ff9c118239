package com.dalnora.sdk.bean;

/**
 * A channel entry of lh_config.info. No member is read; Gson skips the entry's fields.
 */
public class ChannelInfo {
}
