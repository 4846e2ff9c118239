package com.dalnora.sdk.bean;

/**
 * One placement of lh_config.info: where the game shows an ad, its ad type, the channel that
 * serves it and that channel's placement id. Gson fills the fields.
 */
public class PlaceInfo {
    private String position;
    private String adType;
    private String channelType;
    private String placeId;

    public String getPosition() {
        return position;
    }

    public String getAdType() {
        return adType;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getPlaceId() {
        return placeId;
    }
}
