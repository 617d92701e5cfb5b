package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Stand-in for the ad network's splash ad. The stand-in loader never hands one out.
 */
public interface TTSplashAd {

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);
}
