package com.qq.e.ads.banner;

/**
 * Stand-in for the second ad network's banner sizes.
 */
public enum ADSize {
    BANNER
}
