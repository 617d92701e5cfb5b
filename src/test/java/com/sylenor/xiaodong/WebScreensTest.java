/*
 * Robolectric tests of the secondary screens. They cover SettingActivity's about, share, privacy
 * and back rows and AboutActivity's texts. They also cover WebH5Activity's loading, progress bar,
 * payment links, error panel and back key, and NewWindow2's title bar, default page, geolocation
 * refusal and downloads through DownloadUtils with their notifications and installer intent.
 * WebActivity's shop links, download and back handling are tested too. A MockWebServer serves
 * download bodies, and the Before step resets static state that would otherwise carry from one
 * test into the next.
 */
package com.sylenor.xiaodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylenor.xiaodong.privacy.WebH5Activity;
import com.zhy.http.okhttp.callback.FileCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import fenshu.jisuanqi.yuyin.R;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Settings, about, the privacy page, the web screens and downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * There is one server per test instance, shut down after each test; tests that download
     * enqueue their responses in the order the requests will arrive.
     */
    private final MockWebServer server = new MockWebServer();

    /** The downloader and FileProvider's paths keep the first test's context and storage folder. */
    @Before
    public void forgetTheDownloaderOfEarlierTests() throws Exception {
        Field instance = DownloadUtils.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        // Nulling the private static ourInstance drops the downloader an earlier test created, so
        // the next one is made under this test's context.
        instance.set(null, null);
        // FileProvider caches its path strategies in the static map sCache; clearing it makes the
        // storage folder be resolved again for this test.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Starts the activity through Phone.start, adding the url extra only when one is given, so the
     * paths without a url can be tested.
     */
    private static <T extends Activity> T start(Class<T> type, String url) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Phone.start(intent);
    }

    private static ShadowWebView webOf(WebView webView) {
        return shadowOf(webView);
    }

    @Test
    public void settingsBackAboutShareAndPrivacy() throws Exception {
        SettingActivity setting = start(SettingActivity.class, null);
        setting.findViewById(R.id.setting_rela_about).performClick();
        Intent about = shadowOf(setting).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutPage = Phone.start(about);
        // Visible texts in layout order: the back label, the title, and the app label with its
        // version name joined by a newline, as AboutActivity builds it.
        assertEquals("[返回, 关于, 语音分数计算器\n版本 1.0.0]", Phone.visibleTexts(aboutPage.getWindow().getDecorView()).toString());
        aboutPage.findViewById(R.id.iv_back).performClick();
        assertTrue(aboutPage.isFinishing());

        setting.findViewById(R.id.setting_rela_shared).performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT holds the plain-text share message.
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("好友分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("小伙伴快来下载分数高级计算器吧！", share.getStringExtra(Intent.EXTRA_TEXT));

        setting.findViewById(R.id.setting_privacy).performClick();
        WebH5Activity privacy = Phone.start(shadowOf(setting).getNextStartedActivity());
        assertEquals(AboutActivity.privacyUrl, webOf(privacy.findViewById(R.id.x5StarsDetailwebView)).getLastLoadedUrl());
        // Strips the asset URL prefix to get the asset's file name, then reads the whole stream
        // with the \A delimiter and checks that the bundled page holds the privacy heading text.
        String page = AboutActivity.privacyUrl.substring("file:///android_asset/".length());
        assertTrue(new java.util.Scanner(app.getAssets().open(page), "UTF-8").useDelimiter("\\A").next().contains("隐私政策"));

        setting.findViewById(R.id.iv_back).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void webPageLoadsShowsProgressAndHandsOnPayments() throws Exception {
        // Without a url extra, WebH5Activity finishes itself during setup.
        assertTrue(start(WebH5Activity.class, null).isFinishing());

        Intent intent = new Intent(app, WebH5Activity.class).putExtra("url", "https://pages.example/a").putExtra("title", "帮助");
        WebH5Activity h5 = Phone.start(intent);
        WebView webView = h5.findViewById(R.id.x5StarsDetailwebView);
        assertEquals("https://pages.example/a", webOf(webView).getLastLoadedUrl());
        assertEquals("帮助", ((TextView) h5.findViewById(R.id.tvTitle)).getText().toString());

        ProgressBar progress = h5.findViewById(R.id.progressBar);
        // Progress below 100 shows the bar with that value; 100 hides it as INVISIBLE, which keeps
        // its space.
        webOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        webOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        WebViewClient client = webOf(webView).getWebViewClient();
        // A URL in the payment app's scheme is handed to the system as an ACTION_VIEW intent and
        // reported as handled; an ordinary https URL returns false, so the WebView loads it
        // itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?appId=1"));
        Intent payment = shadowOf(h5).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        assertEquals("alipays://platformapi/startapp?appId=1", payment.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://pages.example/b"));

        // When the WebView has history, the back key goes back one page and onKeyDown reports the
        // key as consumed.
        webOf(webView).setCanGoBack(true);
        assertTrue(h5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, webOf(webView).getGoBackInvocations());
    }

    @Test
    public void webPageErrorPanelOnlyForNetworkErrorsAndRetryReloads() throws Exception {
        WebH5Activity h5 = start(WebH5Activity.class, "https://pages.example/a");
        WebView webView = h5.findViewById(R.id.x5StarsDetailwebView);
        View error = h5.findViewById(R.id.detail_webview_error);
        WebViewClient client = webOf(webView).getWebViewClient();

        // A bad URL error leaves the error panel hidden; the host lookup failure, a network error,
        // shows it and hides the WebView.
        client.onReceivedError(webView, WebViewClient.ERROR_BAD_URL, "bad url", "https://pages.example/a");
        assertEquals(View.GONE, error.getVisibility());
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://pages.example/a");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // Loading a blank page first means the last loaded URL can only be the original one
        // afterwards if the refresh button reloaded it.
        webView.loadUrl("about:blank");
        h5.findViewById(R.id.detail_error_refresh).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("https://pages.example/a", webOf(webView).getLastLoadedUrl());
    }

    /** ContentView's bar: the back image, then the title. */
    private static ViewGroup titleBar(NewWindow2 window) {
        // Takes the content view, then its first child, then that child's first child.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void webWindowShowsThePageTitleAndItsBackImageFinishes() throws Exception {
        NewWindow2 fallback = start(NewWindow2.class, null);
        // With no url extra, NewWindow2 loads its built-in default page into the WebView tagged
        // webview.
        assertEquals("http://m.webpage.example/zrw/", webOf(fallback.getWindow().getDecorView().findViewWithTag("webview")).getLastLoadedUrl());

        NewWindow2 window = start(NewWindow2.class, "https://pages.example/tip");
        WebView webView = window.getWindow().getDecorView().findViewWithTag(ContentView.WEB_TAG);
        assertEquals("https://pages.example/tip", webOf(webView).getLastLoadedUrl());
        TextView title = (TextView) titleBar(window).getChildAt(1);
        assertEquals("语音分数计算器", title.getText().toString());
        // The title starts as the app name and follows the page's received title.
        webOf(webView).getWebChromeClient().onReceivedTitle(webView, "速算技巧");
        assertEquals("速算技巧", title.getText().toString());
        // A later, longer title leaves the text as it was.
        webOf(webView).getWebChromeClient().onReceivedTitle(webView, "速算技巧是真的吗");
        assertEquals("速算技巧", title.getText().toString());
        // a page asking for the location is not given it unasked
        boolean[] allowed = {true};
        // The prompt callback stores the allow flag; it starts as true, so only an explicit false
        // answer passes.
        webOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://pages.example", (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);

        // The back image at index 0 of the bar closes the window.
        titleBar(window).getChildAt(0).performClick();
        assertTrue(window.isFinishing());
    }

    @Test
    public void webWindowDownloadLandsInDownloadAndStartsTheInstaller() throws Exception {
        // Responses are served in order: the first download gets the 13-byte body, the second a
        // 404.
        server.enqueue(new MockResponse().setBody("package bytes"));
        server.enqueue(new MockResponse().setResponseCode(404));
        NewWindow2 window = start(NewWindow2.class, "https://pages.example/tip");
        WebView webView = window.getWindow().getDecorView().findViewWithTag(ContentView.WEB_TAG);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The listener is called as the WebView would call it, with the server URL and a content
        // length of 13, the body's byte count; a toast names the file taken from the URL path.
        webOf(webView).getDownloadListener().onDownloadStart(server.url("/files/calc.apk").toString(), "", "", "", 13);
        assertEquals("开始下载calc.apk", ShadowToast.getTextOfLatestToast());
        // The download runs off the main thread, so the test polls until the finished download
        // starts an activity, the installer.
        Phone.waitFor(() -> shadowOf(window).peekNextStartedActivity() != null);
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/calc.apk");
        assertEquals("package bytes", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
        Intent installer = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content URI under the FileProvider authority and the download path
        // rather than a file path, and a notification announces the finished download.
        assertEquals("content://fenshu.jisuanqi.yuyin.fileProvider/download/calc.apk", installer.getDataString());
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("calc.apk下载完成", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("点击安装", done.extras.getString(Notification.EXTRA_TEXT));

        // a failed download takes its notification away
        webOf(webView).getDownloadListener().onDownloadStart(server.url("/files/gone.apk").toString(), "", "", "", 0);
        // Polls until the server has seen both requests and only one notification, the first
        // download's, is left; the failed download leaves no file and starts no installer.
        Phone.waitFor(() -> server.getRequestCount() == 2 && shadowOf(notifications).getAllNotifications().size() == 1);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/gone.apk").exists());
        assertNull(shadowOf(window).getNextStartedActivity());
    }

    @Test
    public void downloadNotificationShowsThePercentageJustReached() throws Exception {
        // MyFileCallBack is a private inner class, so it is built by reflection with its outer
        // DownloadUtils, the file name and the notification id 7.
        Constructor<?> make = Class.forName(DownloadUtils.class.getName() + "$MyFileCallBack")
                .getDeclaredConstructor(DownloadUtils.class, String.class, int.class);
        make.setAccessible(true);
        FileCallBack callBack = (FileCallBack) make.newInstance(DownloadUtils.getInstance(app), "calc.apk", 7);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        callBack.onBefore(null);
        // inProgress takes the fraction done, so 0.2 with a total of 100 shows as 20 percent in
        // both the text and the progress value of notification 7.
        callBack.inProgress(0.2f, 100);
        Notification step = shadowOf(notifications).getNotification(7);
        assertEquals("当前进度:20%", step.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(20, step.extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void simpleWebViewLoadsHandsShopLinksOnDownloadsAndGoesBack() throws Exception {
        server.enqueue(new MockResponse().setBody("more bytes"));
        WebActivity web = start(WebActivity.class, "https://pages.example/shop");
        // WebActivity sets a bare WebView as its whole content, so it is the content view's first
        // child.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://pages.example/shop", webOf(webView).getLastLoadedUrl());
        WebViewClient client = webOf(webView).getWebViewClient();

        // Before the shop app is installed, a shop https link is loaded in this WebView and
        // reported as handled, while a link in the shop's own scheme is swallowed without loading
        // anything.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://uland.taobao.com/item"));
        assertEquals("https://uland.taobao.com/item", webOf(webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, "taobao://item"));
        assertEquals("https://uland.taobao.com/item", webOf(webView).getLastLoadedUrl());
        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.taobao.taobao";
        // Once the shadow package manager knows the shop's package, the same kind of link is
        // handed to that app's browser activity with the URL as data.
        shadowOf(app.getPackageManager()).installPackage(shop);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://uland.taobao.com/other"));
        Intent handed = shadowOf(web).getNextStartedActivity();
        assertEquals("com.taobao.browser.BrowserActivity", handed.getComponent().getClassName());
        assertEquals("https://uland.taobao.com/other", handed.getDataString());

        webOf(webView).getDownloadListener().onDownloadStart(server.url("/more.apk").toString(), "", "", "", 10);
        // Polls until the 10-byte body, the length of the enqueued text, has been written to the
        // download folder.
        Phone.waitFor(() -> new File(Environment.getExternalStorageDirectory(), "Download/more.apk").length() == 10);

        // Back goes back in the WebView's history while there is any, and finishes the activity
        // only when there is none.
        webOf(webView).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, webOf(webView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        webOf(webView).setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
