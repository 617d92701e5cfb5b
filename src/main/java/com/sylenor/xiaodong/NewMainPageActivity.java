/*
 * Runs the main calculator screen, which plays a recorded clip for each key it is asked to speak,
 * lets the user mute those clips and can show a web banner. onCreate fills the application's
 * shared key-to-sound map through mapSoundInit, restores the mute state and builds a hidden
 * two-tab host whose tabs are switched only by the mType button. playVoice2 reads that map and the
 * mute flag on each key press, stopping the previous clip before starting the next, and onDestroy
 * releases the SoundPool that holds every clip. requestTopWebview fetches a page address over HTTP
 * and shows it in the banner WebView. loadBookView then sends that page's links to an APK
 * download, an installed app, the stock browser or the in-app WebActivity.
 */
package com.sylenor.xiaodong;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sylenor.xiaodong.fragment.FenshuFragment;
import com.sylenor.xiaodong.fragment.KexueFragment;
import com.sylenor.xiaodong.utail.SharePreUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import fenshu.jisuanqi.yuyin.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class NewMainPageActivity extends AppCompatActivity {

    public static boolean isBreakResult;

    private ImageView mVoice;
    /**
     * Created in mapSoundInit and released in onDestroy; playVoice2 relies on it being live
     * between the two.
     */
    private SoundPool pool = null;
    private WebView book_webview;
    private AudioManager audio = null;
    /**
     * Divisor that maps the music stream's current volume to SoundPool's 0..1 range, so a current
     * volume of 9 plays at 0.6.
     */
    private int maxVoice = 15;
    /**
     * Stream id returned by the last SoundPool.play, or -1 before anything has played; playVoice2
     * stops this stream so clips never overlap.
     */
    private Integer curIndex = -1;
    /**
     * Owner of mapSound, the key-to-sound-id map shared with other code that speaks keys.
     */
    private MyApplication myApp;

    private ImageButton mType;

    /**
     * Parallel arrays: index i gives the tab label, its fragment class and its selector icon, so
     * all three must stay the same length and order.
     */
    private String[] tabs = {"科学", "分数"};
    private Class[] mFragmentClasses = {KexueFragment.class, FenshuFragment.class};
    private int[] selectorImg = {R.drawable.tab_kexue_selector, R.drawable.tab_fenshu_selector};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main_page);

        // Must be assigned before mapSoundInit, which writes into myApp.mapSound.
        myApp = (MyApplication) getApplication();
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mapSoundInit();
        mVoice = (ImageView) findViewById(R.id.voice);
        // Selected means muted: the closed-speaker icon is shown and playVoice2 returns early; the
        // state is read back from the "voice" preference.
        mVoice.setSelected(SharePreUtils.getBoolean(this, "voice"));
        mVoice.setImageResource(mVoice.isSelected() ? R.drawable.voice_close_normal : R.drawable.voice_turn_up_normal);

        FragmentTabHost tabHost = (FragmentTabHost) findViewById(R.id.tab_host_bottom);
        tabHost.setup(this, getSupportFragmentManager(), R.id.fragment_content);
        // Each tab is tagged with its label and uses an indicator view built from the arrays at
        // the same index.
        for (int i = 0; i < tabs.length; i++) {
            tabHost.addTab(tabHost.newTabSpec(tabs[i]).setIndicator(getTabView(i)), mFragmentClasses[i], null);

        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            }
        });

        // Tab 1 is the second fragment class; this must agree with mType starting selected below,
        // since the visible tab bar is hidden.
        tabHost.setCurrentTab(1);
        tabHost.setVisibility(View.GONE);

        mType = (ImageButton) findViewById(R.id.mType);
        mType.setSelected(true);
        mType.setImageResource(mType.isSelected() ? R.drawable.switch_fens : R.drawable.switch_kexue);
        mType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTabHost tabHost = (FragmentTabHost) findViewById(R.id.tab_host_bottom);
                // Toggling first and then reading the new state gives selected → tab 1 and
                // unselected → tab 0, with the icon following the same state.
                mType.setSelected(!mType.isSelected());
                if (mType.isSelected())
                    tabHost.setCurrentTab(1);
                else
                    tabHost.setCurrentTab(0);

                mType.setImageResource(mType.isSelected() ? R.drawable.switch_fens : R.drawable.switch_kexue);
            }
        });

        book_webview = (WebView) findViewById(R.id.book_webview);
    }

    /**
     * Inflates one indicator view and fills it with the icon selector and label at pos; pos must
     * be a valid index into both arrays.
     */
    private View getTabView(int pos) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_tab_view, null);
        final ImageView tab_image = (ImageView) view.findViewById(R.id.tab_image);
        TextView tab_title = (TextView) view.findViewById(R.id.tab_title);
        tab_image.setImageResource(selectorImg[pos]);
        tab_title.setText(tabs[pos]);


        return view;
    }


    /**
     * Dispatches by view id: the setting view opens SettingActivity, and the voice view flips the
     * mute state, swaps its icon and saves it under "voice" so the next onCreate restores it.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.voice:
                view.setSelected(!view.isSelected());
                ((ImageView) view).setImageResource(view.isSelected() ? R.drawable.voice_close_normal : R.drawable.voice_turn_up_normal);
                SharePreUtils.put(this, "voice", view.isSelected());
                break;
        }
    }


    /**
     * Does nothing when muted or when key was never registered in mapSoundInit; otherwise it stops
     * the previous stream and plays the key's clip once, at normal rate, on both channels at the
     * scaled volume.
     */
    public void playVoice2(String key) {
        if(mVoice.isSelected())
            return;
        float streamVolumeCurrent = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volume = streamVolumeCurrent / maxVoice;
        Log.i("==PlayKey==", key + "");
        // Null for any key not put in mapSoundInit, for example an unlisted operator symbol.
        Integer integer = myApp.mapSound.get(key);

        if (integer != null) {
            if (curIndex != -1) {
                pool.stop(curIndex);
                Log.e("111111", "当前播放的音乐curIndex" + curIndex);
            }
            // keep the stream id so the next key can stop this sound
            curIndex = pool.play(integer, volume, volume, 0, 0, 1F);
        }
    }


    /**
     * Loads every clip into the pool and stores each returned sound id under its key. SoundPool
     * loads in the background, so a play issued right after start may find a clip not yet ready.
     */
    public void mapSoundInit() {

        // At most three clips can sound at once, all on the music stream.
        pool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);

        myApp.mapSound.put("jianpan", pool.load(this, R.raw.v_jianpan, 1));
        myApp.mapSound.put("biaozhun", pool.load(this, R.raw.v_biaozhun, 1));
        myApp.mapSound.put("gaoji", pool.load(this, R.raw.v_gaoji, 1));
        myApp.mapSound.put("guanyu", pool.load(this, R.raw.v_guanyu, 1));
        myApp.mapSound.put("0", pool.load(this, R.raw.v_0, 1));
        myApp.mapSound.put("1", pool.load(this, R.raw.v_1, 1));
        myApp.mapSound.put("2", pool.load(this, R.raw.v_2, 1));
        myApp.mapSound.put("3", pool.load(this, R.raw.v_3, 1));
        myApp.mapSound.put("4", pool.load(this, R.raw.v_4, 1));
        myApp.mapSound.put("5", pool.load(this, R.raw.v_5, 1));
        myApp.mapSound.put("6", pool.load(this, R.raw.v_6, 1));
        myApp.mapSound.put("7", pool.load(this, R.raw.v_7, 1));
        myApp.mapSound.put("8", pool.load(this, R.raw.v_8, 1));
        myApp.mapSound.put("9", pool.load(this, R.raw.v_9, 1));
        myApp.mapSound.put("+", pool.load(this, R.raw.v_jia, 1));
        myApp.mapSound.put("-", pool.load(this, R.raw.v_jian, 1));
        myApp.mapSound.put("×", pool.load(this, R.raw.v_cheng, 1));
        myApp.mapSound.put("/", pool.load(this, R.raw.v_chu, 1));
        myApp.mapSound.put(".", pool.load(this, R.raw.v_dian, 1));
        myApp.mapSound.put("^", pool.load(this, R.raw.v_cf, 1));
        myApp.mapSound.put("√", pool.load(this, R.raw.v_gh, 1));
        myApp.mapSound.put("C", pool.load(this, R.raw.v_qingchu, 1));
        myApp.mapSound.put("del", pool.load(this, R.raw.v_tuiwei, 1));
        myApp.mapSound.put("%", pool.load(this, R.raw.v_bfh, 1));
        // Several keys share one clip; each load still returns its own sound id.
        myApp.mapSound.put("sin", pool.load(this, R.raw.v_di, 1));
        myApp.mapSound.put("log", pool.load(this, R.raw.v_di, 1));
        myApp.mapSound.put("ln", pool.load(this, R.raw.v_di, 1));
        myApp.mapSound.put("tan", pool.load(this, R.raw.v_di, 1));
        myApp.mapSound.put("cos", pool.load(this, R.raw.v_di, 1));
        myApp.mapSound.put(")", pool.load(this, R.raw.v_kuohao, 1));
        myApp.mapSound.put("(", pool.load(this, R.raw.v_kuohao, 1));
        myApp.mapSound.put("π", pool.load(this, R.raw.v_pie, 1));
        myApp.mapSound.put("!", pool.load(this, R.raw.v_di, 1));
        myApp.mapSound.put("=", pool.load(this, R.raw.v_dengyu, 1));
        // tan, sin and cos were already put above, so these later puts replace the shared clip
        // with each function's own clip for those keys.
        myApp.mapSound.put("tan", pool.load(this, R.raw.v_tan, 1));
        myApp.mapSound.put("sin", pool.load(this, R.raw.v_sin, 1));
        myApp.mapSound.put("cos", pool.load(this, R.raw.v_cos, 1));


        myApp.mapSound.put("shi", pool.load(this, R.raw.v_shi, 1));
        myApp.mapSound.put("bai", pool.load(this, R.raw.v_bai, 1));
        myApp.mapSound.put("qian", pool.load(this, R.raw.v_qian, 1));
        myApp.mapSound.put("wan", pool.load(this, R.raw.v_wan, 1));
        myApp.mapSound.put("yi", pool.load(this, R.raw.v_yi, 1));
        myApp.mapSound.put("you", pool.load(this, R.raw.voice_you, 1));
        myApp.mapSound.put("fenzhi", pool.load(this, R.raw.voice_fenzhi, 1));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the onPause call so the analytics library can time the visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees every loaded clip; any playVoice2 call after this point has no pool to play on.
        pool.release();
    }

    /**
     * Fetches a page whose body is taken as the banner URL. A non-empty body shows the WebView and
     * loads that URL, while an empty body or a request error hides the view. All view changes are
     * posted to the view's UI thread because the parse callback runs off it, which is also why
     * onResponse has nothing left to do.
     */
    public void requestTopWebview() {
        OkHttpUtils
                .get()
                .url("https://m.adserver.example/shequ/toubu5.html")
                .build()
                .execute(new Callback<String>() {
                    @Override
                    public String parseNetworkResponse(Response response) throws Exception {
                        // The body can be read only once, so the same string is both posted to the
                        // view and returned.
                        final String bannerUrl = response.body().string();
                        // Returns without touching the UI if the banner view was not found in the
                        // layout.
                        if (book_webview == null)
                            return bannerUrl;

                        book_webview.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(bannerUrl)) {
                                    book_webview.setVisibility(View.VISIBLE);
                                    loadBookView(book_webview, bannerUrl);
                                } else {
                                    book_webview.setVisibility(View.GONE);
                                }
                            }
                        });

                        return bannerUrl;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (book_webview == null)
                            return;
                        book_webview.post(new Runnable() {
                            @Override
                            public void run() {
                                book_webview.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response) {

                    }
                });
    }

    /**
     * Turns on JavaScript, loads the first URL and installs the link router. That router returns
     * true for every URL it handles itself and false only for the first URL, which the WebView
     * then loads itself.
     */
    private void loadBookView(WebView mWebView, final String firstUrl) {
        mWebView.setVisibility(View.VISIBLE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(firstUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("m.adserver.example/xiazai.apk")) {
                    // Each APK link gets a new id: the counter starts at 0, so the first download
                    // uses 1.
                    downloadId++;
                    DownloadUtils.getInstance(NewMainPageActivity.this).download(url, downloadId);
                    return true;
                }
                // links leaving the first page open outside this view
                if (!TextUtils.equals(firstUrl, url)) {
                    try {
                        // A link on either of the two listed hosts goes to that package's browser
                        // activity, but only when the package is installed.
                        if ((url.contains("https://m.tb.cn") || url.contains("https://uland.taobao.com")) && isAppInstalled(NewMainPageActivity.this, "com.taobao.taobao")) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.intent.action.VIEW");
                            Uri uri = Uri.parse(url);
                            intent.setData(uri);
                            intent.setClassName("com.taobao.taobao", "com.taobao.browser.BrowserActivity");
                            startActivity(intent);
                            return true;
                        }

                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Names the stock browser component explicitly; if the device lacks it,
                        // startActivity throws and the catch opens the link in WebActivity
                        // instead.
                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                        startActivity(intent);

                    } catch (Exception e) {
                        Intent intent = new Intent(NewMainPageActivity.this, WebActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                    return true;

                }
                // Reached only for the first URL itself, so the banner page loads inside the view.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Download id counter shared by all APK links clicked in the banner.
     */
    int downloadId = 0;

    /**
     * Collects the names of all installed packages and checks for an exact match; a null or empty
     * list gives false.
     */
    public boolean isAppInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packagename);
    }

}
