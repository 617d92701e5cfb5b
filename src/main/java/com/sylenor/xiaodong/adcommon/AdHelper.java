/*
 * Chooses and shows banner and splash ads from two ad SDKs, weighting the choice by single-digit
 * channel values read from preferences, and reports splash outcomes to a caller-supplied callback.
 * A lazily created singleton holds the context, splash container and callback set by the latest
 * show call, and the asynchronous SDK listeners read those fields whenever they fire. Splash
 * loading can switch to the other SDK once: the flag n is 0 on the first try, letting a failure
 * try the other network, and 1 on the retry, so the failure is reported instead. Toutiao IDs come
 * from public static fields set elsewhere, GDT IDs from Constants.
 */
package com.sylenor.xiaodong.adcommon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.sylenor.xiaodong.adcommon.util.DisplayUtil;
import com.sylenor.xiaodong.adcommon.util.PreferencesUtils;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import fenshu.jisuanqi.yuyin.R;

import java.util.List;
import java.util.Random;

public class AdHelper {
    /**
     * Overwritten by each showBanner and showSplash call; showToutiaoBanner builds its ad loader
     * from this field, not from the layout it is given.
     */
    private Context ctx;
    /**
     * Set only by showSplash; the banner path never reads it.
     */
    private IAdCallback callback;
    /**
     * Created without synchronization, so getInstance relies on being called from one thread.
     */
    private static AdHelper instance;
    /**
     * Holds only the latest banner ad; each successful load replaces the reference.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Receives splash views, and its parent view is where showGDTSplash looks up the skip view.
     */
    private ViewGroup layoutAd;


    /**
     * Null until assigned elsewhere; an empty banner or splash id makes the matching Toutiao
     * method return or report failure at once.
     */
    public static String toutiao_app_key = null;
    public static String toutiao_banner_id = null;
    public static String toutiao_splash_id = null;

    public static AdHelper getInstance() {
        if(instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }

    /**
     * Picks a network at random, weighted by the two channel values, or hides the layout when both
     * are zero or missing.
     */
    public void showBanner(RelativeLayout layout) {
        if(layout == null) {
            return;
        }
        this.ctx = layout.getContext();
        int tou = 0;
        String value = PreferencesUtils.getString(ctx, "tou_banner_channel") ;
        if(!TextUtils.isEmpty(value)) {
            // Only the first character is parsed, so "35" counts as 3, and a non-digit first
            // character throws NumberFormatException.
            tou = Integer.parseInt(value.substring(0,1));
        }
        int gdt = 0;
        value = PreferencesUtils.getString(ctx, "gdt_banner_channel") ;
        if(!TextUtils.isEmpty(value)) {
            gdt = Integer.parseInt(value.substring(0,1));
        }
        Random rand = new Random();
        if(tou + gdt > 0) {
            // Example: tou 3 and gdt 2 give a value from 1 to 50; 1 to 30 shows Toutiao (60%) and
            // 31 to 50 shows GDT (40%).
            int randomInt = rand.nextInt((tou + gdt) * 10)+1;
            if (randomInt <= tou*10) {
                showToutiaoBanner(layout);
            } else if (randomInt > tou*10 && randomInt <= gdt*10+tou*10 ) {
                showGDTBanner(layout);
            } else {
                showGDTBanner(layout);
            }
        }else {
            // Reached when neither channel has a positive weight.
            layout.setVisibility(View.GONE);
        }
    }

    //加载Banner广告
    public void showToutiaoBanner(RelativeLayout layout)  {
        // These early returns leave the layout exactly as it was.
        if(TextUtils.isEmpty(toutiao_banner_id))  return;
        if(layout == null || !TTAdManagerHolder.isInit()) return;
        // The Toutiao banner also needs its channel preference to be set, even when called
        // directly rather than through showBanner.
        String value = PreferencesUtils.getString(layout.getContext(), "tou_banner_channel") ;
        if(TextUtils.isEmpty(value))  return;
        //创建TTAdNative对象,createAdNative(Context context) banner广告context需要传入Activity对象
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(ctx);

        float expressW;
        // The cast below requires the layout's context to be an Activity, or it throws
        // ClassCastException.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)layout.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Uses the screen width in dp as the requested width, falling back to 500 when it
        // reports 0.
        float expressViewWidth = dm.widthPixels / dm.density;
        if(expressViewWidth == 0){
            expressW = 500;
        }else {
            expressW = expressViewWidth;
        }


        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(toutiao_banner_id) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(3) //请求广告数量
                .setExpressViewAcceptedSize(expressW,50) //期望模板广告view的size
                .setImageAcceptedSize(640,320)
                .build();
        //请求Banner模板广告，加载到广告后进行渲染

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Clears the layout on load failure but leaves its visibility unchanged.
                layout.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves the layout untouched.
                if (ads == null || ads.size() == 0){
                    return;
                }
                // Three ads are requested but only the first is bound and rendered.
                mTTAd = ads.get(0);

                // The listener is attached before render() so that onRenderSuccess can place the
                // rendered view.
                bindAdListener(mTTAd, layout);
                mTTAd.render();
            }
        });
    }
    /**
     * 绑定广告行为
     */
    private void bindAdListener(TTNativeExpressAd ad, RelativeLayout layout) {
        // Only a successful render changes the layout, replacing its children with the ad view and
        // making it visible; the click, show and render-failure callbacks do nothing.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                layout.removeAllViews();
                layout.setVisibility(View.VISIBLE);
                layout.addView(view);
            }
        });
        if(ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD){
        }
    }

    private void showGDTBanner(RelativeLayout layout) {
        Context context = layout.getContext();
        // Needs the layout's context to be an Activity; the banner slot id comes from Constants.
        BannerView bv = new BannerView((Activity) context, ADSize.BANNER, Constants.GDT_APP_KEY, Constants.GDT_BANNER_ID);

        // 设置广告轮播时间，单位为s
        bv.setRefresh(30);
        bv.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
            }
            @Override
            public void onADReceiv() {
                layout.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(layout.getContext(),"gdt_banner_show");
            }
        });
        // Full width and 50 dp high, pinned to the bottom of the layout.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(50));
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(bv,rl);
        // The layout stays hidden until onADReceiv fires, so onNoAD leaves it hidden.
        layout.setVisibility(View.GONE);
        bv.loadAD();
    }


    // 显示开屏广告
    public void showSplash(ViewGroup ad, IAdCallback callback) {
        // These fields are read later by the asynchronous splash listeners, so a second showSplash
        // call redirects any callbacks still pending from the first.
        this.callback = callback;
        this.layoutAd = ad;
        this.ctx = ad.getContext();
        int tou = 0;
        // Splash weights use their own keys, separate from the banner keys, and are parsed the
        // same way.
        String value = PreferencesUtils.getString(ctx, "tou_channel") ;
        if(!TextUtils.isEmpty(value)) {
            tou = Integer.parseInt(value.substring(0,1));
        }
        int gdt = 0;
        value = PreferencesUtils.getString(ctx, "gdt_channel") ;
        if(!TextUtils.isEmpty(value)) {
            gdt = Integer.parseInt(value.substring(0,1));
        }

        Random rand = new Random();
        if(tou + gdt > 0) {
            // Same weighting as the banner; n is 0 so the chosen network may fall back to the
            // other one once.
            int randomInt = rand.nextInt((tou + gdt) * 10)+1;
            if (randomInt <= tou*10) {
                showToutiaoSplash(0);
            } else if (randomInt > tou*10 && randomInt <= gdt*10+tou*10 ) {
                showGDTSplash(0);
            } else {
                showToutiaoSplash(0);
            }
        }else {
            // With no weights, the callback gets type "noAd" and code -1024 immediately.
            callback.onCallback("noAd", "noAd", -1024);
        }

    }

    /**
     * Requests a Toutiao splash with a 2000 ms load timeout and shows it in layoutAd.
     */
    private void showToutiaoSplash(int n) {
        // A missing id or an uninitialized SDK reports failure directly and never falls back to
        // GDT.
        if(TextUtils.isEmpty(toutiao_splash_id) || !TTAdManagerHolder.isInit()) {
            callback.onCallback("touSplash", "no spalsh id", -1024);
            return;
        }
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(ctx);

        mTTAdNative.loadSplashAd(new AdSlot.Builder()
                        .setCodeId(AdHelper.toutiao_splash_id) //广告位id
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1536)
                        .build(),
                new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // n == 1 means this is already the fallback, so the error code is
                        // reported; otherwise GDT is tried with n = 1, allowing at most one
                        // switch.
                        if(n == 1) {
                            if(callback != null) {
                                callback.onCallback("touSplash","error", code);
                            }
                        }else{
                            showGDTSplash(1);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // A timeout reports code 0 and does not try the other network.
                        if(callback != null) {
                            callback.onCallback("touSplash","error", 0);
                        }
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ad) {
                        // A null ad produces no callback.
                        if (ad == null) {
                            return;
                        }
                        //获取SplashView
                        View view = ad.getSplashView();
                        //将SplashView 设置到布局中
                        layoutAd.removeAllViews();
                        // Replaces anything already in the container with the splash view.
                        layoutAd.addView(view);
                        //设置SplashView的交互监听器
                        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                MobclickAgent.onEvent(ctx, "tou_splash_click");
                                if (callback != null) {
                                    callback.onCallback("touSplash", "click", -1024);
                                }
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                MobclickAgent.onEvent(ctx, "tou_splash_show");
                            }

                            @Override
                            public void onAdSkip() {
                                if (callback != null) {
                                    callback.onCallback("touSplash", "closed", -1024);
                                }
                            }

                            @Override
                            public void onAdTimeOver() {
                                // Running out of time is reported like a skip, as "closed".
                                onAdSkip();
                            }
                        });
                    }
                }, 2000);
    }

    private void showGDTSplash(int n) {
        // skip_percent controls how often the custom skip view is used; -1 always selects the
        // SDK's default skip handling.
        int skipPercent =   PreferencesUtils.getInt(ctx, "skip_percent");

        // A value from 0 to 99.
        int randomInt = new Random().nextInt(100);
        // Requires layoutAd's parent to be a View containing R.id.skip_view.
        View view = ((View)(layoutAd.getParent())).findViewById(R.id.skip_view);
        // Example: skipPercent 30 uses the custom skip view when randomInt is 31 to 99 (69 of 100
        // draws) and the default for 0 to 30.
        if(skipPercent != -1 && skipPercent < randomInt) {
            // Fetches with a 3000 ms timeout and shows the ad in layoutAd, passing the custom skip
            // view.
            new SplashAD((Activity)ctx, view,Constants.GDT_APP_KEY, Constants.GDT_SPLASH_ID, new SplashADListener() {
                @Override
                public void onADDismissed() {
                    if(callback != null) {
                        callback.onCallback("gdtSplash","closed",-1024);
                    }
                }

                @Override
                public void onNoAD(AdError error) {
                    // Same one-time fallback rule as the Toutiao error handler, with the SDK error
                    // code placed in the status text.
                    if(n == 1) {
                        if(callback != null) {
                            callback.onCallback("gdtSplash","onNoAD code = " + error.getErrorCode(),-1024);
                        }
                    }else{
                        showToutiaoSplash(1);
                    }
                }

                @Override
                public void onADPresent() {
                    // The skip view is shown once the ad is on screen.
                    view.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(ctx, "gdt_splash_show");
                }

                @Override
                public void onADClicked() {
                    MobclickAgent.onEvent(ctx, "ad_cilck");
                    if(callback != null) {
                        callback.onCallback("gdtSplash","click",-1024);
                    }
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                    // The cast requires skip_view to be a TextView; the countdown is rounded to
                    // whole seconds, so 2499 ms shows 2 and 2500 ms shows 3.
                    view.setVisibility(View.VISIBLE);
                    ((TextView)view).setText(String.format("点击跳过" + Math.round(millisUntilFinished / 1000f)));
                }

                @Override
                public void onADExposure() {
                    MobclickAgent.onEvent(ctx, "gdt_splash_exposure");
                }

                @Override
                public void onADLoaded(long expireTimestamp) {
                }
            }, 3000).fetchAndShowIn(layoutAd);
        }else {
            // Default variant with no custom skip view, so tick callbacks are ignored.
            new SplashAD((Activity)ctx, Constants.GDT_APP_KEY, Constants.GDT_SPLASH_ID, new SplashADListener() {
                @Override
                public void onADDismissed() {
                    if(callback != null) {
                        callback.onCallback("gdtSplash","closed",-1024);
                    }
                }

                @Override
                public void onNoAD(AdError error) {
                    if(n == 1) {
                        if(callback != null) {
                            callback.onCallback("gdtSplash","onNoAD code = " + error.getErrorCode(),-1024);
                        }
                    }else{
                        showToutiaoSplash(1);
                    }
                }

                @Override
                public void onADPresent() {
                    MobclickAgent.onEvent(ctx, "gdt_splash_show");
                }

                @Override
                public void onADClicked() {
                    MobclickAgent.onEvent(ctx, "ad_cilck");
                    if(callback != null) {
                        callback.onCallback("gdtSplash","click",-1024);
                    }
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                }

                @Override
                public void onADExposure() {
                    MobclickAgent.onEvent(ctx, "gdt_splash_exposure");
                }

                @Override
                public void onADLoaded(long expireTimestamp) {
                }
            }, 3000).fetchAndShowIn(layoutAd);
        }
    }


    private void showFullGDT(int n) {
    }

    /**
     * status is a short outcome such as "closed", "click" or "error"; code carries a Toutiao error
     * code, 0 on Toutiao timeout, and -1024 otherwise. One splash can fire several callbacks, for
     * example "click" and then "closed".
     */
    public interface IAdCallback {
        /**
         * @param type  广告来源，如 noAd、touSplash、gdtSplash
         */
        void onCallback(String type, String status, int code);
    }

}
