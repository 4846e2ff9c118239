/*
 * Parses a two-entry place list with Gson. getPlaceIdByPosition must return the first matching
 * entry's placeId, and an empty string when no position matches.
 */
package com.dalnora.sdk.bean;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class LhConfigTest {
    @Test
    public void placeIdIsTheFirstMatchOrEmpty() {
        LhConfig config = new Gson().fromJson("{\"place\":[{\"position\":\"reward\",\"placeId\":\"1\"},"
                + "{\"position\":\"reward\",\"placeId\":\"2\"}]}", LhConfig.class);
        assertEquals("1", config.getPlaceIdByPosition("reward"));
        assertEquals("", config.getPlaceIdByPosition("banner"));
    }
}
