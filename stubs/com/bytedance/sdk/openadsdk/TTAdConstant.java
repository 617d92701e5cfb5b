package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad network's constants.
 */
public interface TTAdConstant {
    int INTERACTION_TYPE_DOWNLOAD = 4;
}
