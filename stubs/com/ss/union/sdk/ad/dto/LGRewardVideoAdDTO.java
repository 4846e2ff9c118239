package com.ss.union.sdk.ad.dto;

/**
 * Stand-in for the LG ad SDK's rewarded video request (an ad service, not rebuilt): it adds the
 * user and the reward that a verified view grants.
 */
public class LGRewardVideoAdDTO extends LGBaseConfigAdDTO {
    public String userID;
    public String rewardName;
    public int rewardAmount;
}
