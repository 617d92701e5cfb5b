/*
 * Robolectric tests of LogoActivity, the launcher screen. On a first start it shows a privacy
 * dialog, asks for permissions after agreement, and finishes into NewMainPageActivity once they
 * are granted; a second start skips both. Refusing the agreement finishes at once, and refusing a
 * permission shows a dialog that asks again or quits. Both dialog links open WebH5Activity on
 * AboutActivity.privacyUrl, and AdHelper.showSplash falls back from one ad network to the other
 * according to channel values in PreferencesUtils, reporting through its callback.
 */
package com.sylenor.xiaodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sylenor.xiaodong.adcommon.AdHelper;
import com.sylenor.xiaodong.adcommon.TTAdManagerHolder;
import com.sylenor.xiaodong.adcommon.util.PreferencesUtils;
import com.sylenor.xiaodong.privacy.WebH5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fenshu.jisuanqi.yuyin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The start from the launcher through the privacy dialog, the permissions and the splash ad.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Starts from the launch intent the package manager resolves, so the test reaches whichever
     * activity the manifest marks as the launcher, as the home screen would.
     */
    private static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Prints the activity's name and its visible texts to standard output to help follow a run;
     * nothing is asserted.
     */
    private static void print(android.app.Activity activity, android.view.View root) {
        System.out.println("screen: " + activity.getClass().getSimpleName() + " " + Phone.visibleTexts(root));
    }

    /** Grants or refuses what the activity asked for and hands it the result, as Android would. */
    private static void answerPermissions(LogoActivity logo, boolean grant) {
        // Answers the last request the shadow recorded. PERMISSION_GRANTED is 0, so the fresh
        // array grants everything; when refusing, only the first entry is set to denied, which is
        // enough to fail the request.
        String[] asked = shadowOf(logo).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        if (grant) {
            // Granting in the shadow application too makes later checks see the permissions, which
            // is what lets the second start skip the request.
            shadowOf(logo.getApplication()).grantPermissions(asked);
        } else {
            results[0] = PackageManager.PERMISSION_DENIED;
        }
        logo.onRequestPermissionsResult(shadowOf(logo).getLastRequestedPermission().requestCode, asked, results);
    }

    @Test
    public void launcherGoesThroughPrivacyAndPermissionsToTheMainPage() throws Exception {
        LogoActivity logo = Phone.start(launcherIntent());
        print(logo, logo.getWindow().getDecorView());
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        print(logo, privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.agree).performClick();
        assertFalse(privacy.isShowing());

        answerPermissions(logo, true);
        // LogoActivity does not finish within the click, so Phone.waitFor polls the looper until
        // it does, for at most ten seconds.
        Phone.waitFor(logo::isFinishing);
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(NewMainPageActivity.class.getName(), next.getComponent().getClassName());
        NewMainPageActivity main = Phone.start(next);
        print(main, main.getWindow().getDecorView());

        // second run: the agreement and the permissions are remembered
        ShadowDialog.reset();
        // Because the recorded dialogs were just reset, a null latest dialog proves this start
        // showed no privacy dialog.
        LogoActivity again = Phone.start(launcherIntent());
        assertNull(ShadowDialog.getLatestDialog());
        Phone.waitFor(again::isFinishing);
        assertEquals(NewMainPageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeFinishes() throws Exception {
        LogoActivity logo = Phone.start(launcherIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.disagree).performClick();
        assertTrue(logo.isFinishing());
        // Disagreeing makes no permission request.
        assertNull(shadowOf(logo).getLastRequestedPermission());
    }

    @Test
    public void refusedPermissionAsksAgainOrQuits() throws Exception {
        LogoActivity logo = Phone.start(launcherIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        answerPermissions(logo, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("应用缺少相应的权限,请授予权限后继续", shadowOf(dialog).getMessage().toString());

        // The positive button must issue a fresh request, so the recorded request object changes
        // and the activity stays open.
        Object firstRequest = shadowOf(logo).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(firstRequest, shadowOf(logo).getLastRequestedPermission());
        assertFalse(logo.isFinishing());

        answerPermissions(logo, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logo.isFinishing());
    }

    @Test
    public void privacyDialogLinksOpenThePrivacyPage() throws Exception {
        LogoActivity logo = Phone.start(launcherIntent());
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // Both links in the dialog text lead to the same privacy page in WebH5Activity, passed as
        // the url extra.
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(content);
            Intent page = shadowOf(logo).getNextStartedActivity();
            assertEquals(WebH5Activity.class.getName(), page.getComponent().getClassName());
            assertEquals(AboutActivity.privacyUrl, page.getStringExtra("url"));
        }
    }

    @Test
    public void configuredAdNetworksFallBackToEachOtherAndReportNoAd() throws Exception {
        // The activity is built but not set up; it serves only as a context for inflating the
        // splash layout and writing preferences.
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).get();
        View splash = LayoutInflater.from(logo).inflate(R.layout.layout_splash_ad, null);
        List<String> reports = new ArrayList<>();
        // Each report is recorded as type and status, so the list's string form shows the order of
        // fallbacks.
        AdHelper.IAdCallback callback = (type, status, code) -> reports.add(type + ": " + status);

        // the second network answers no ad, then the first has no splash id
        PreferencesUtils.putString(logo, "gdt_channel", "5");
        AdHelper.getInstance().showSplash(splash.findViewById(R.id.layoutAction), callback);
        assertEquals("[touSplash: no spalsh id]", reports.toString());

        // the first network answers no ad, then the second does too
        reports.clear();
        PreferencesUtils.putString(logo, "gdt_channel", "");
        PreferencesUtils.putString(logo, "tou_channel", "5");
        // toutiao_splash_id and the initialized SDK let the first network make its request; the id
        // is a static field, so the finally block clears it for later tests.
        AdHelper.toutiao_splash_id = "splash";
        TTAdManagerHolder.init(logo);
        try {
            AdHelper.getInstance().showSplash(splash.findViewById(R.id.layoutAction), callback);
        } finally {
            AdHelper.toutiao_splash_id = null;
        }
        assertEquals("[gdtSplash: onNoAD code = 5004]", reports.toString());
    }
}
