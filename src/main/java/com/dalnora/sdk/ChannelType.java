/*
 * Channel names compared against each place entry's channel type.
 */
package com.dalnora.sdk;

public interface ChannelType {
    String _GameAnalytics = "gameanalytics";
    String _Ohayoo = "ohayoo";
    String _AppsFlyer = "appsflyer";
}
