/*
 * Bean for ad configuration holding a list of channels and a list of placements, with a lookup
 * from placement position to placement id; toString renders it as JSON through Gson.
 */
package com.dalnora.sdk.bean;

import com.google.gson.Gson;

import java.util.List;

public class LhConfig {
    private List<ChannelInfo> channel;
    private List<PlaceInfo> place;

    public List<ChannelInfo> getChannel() {
        return channel;
    }

    public void setChannel(List<ChannelInfo> channel) {
        this.channel = channel;
    }

    public List<PlaceInfo> getPlace() {
        return place;
    }

    public void setPlace(List<PlaceInfo> place) {
        this.place = place;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * This is a linear scan where the first match wins and no match yields an empty string.
     */
    public String getPlaceIdByPosition(String position) {
        for (PlaceInfo placeInfo : place) {
            if (placeInfo.getPosition().equals(position)) {
                return placeInfo.getPlaceId();
            }
        }
        return "";
    }
}
