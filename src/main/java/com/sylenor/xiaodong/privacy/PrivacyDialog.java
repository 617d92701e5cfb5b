/*
 * Shows a one-time privacy consent dialog and reports the user's choice through
 * IPrivacyAgreeListener. If the "first_show_privacy" preference already holds any non-empty value,
 * the listener gets true at once and no dialog appears. Otherwise a non-cancelable dialog shows
 * the notice text, in which the two 《…》 titles are red links that open WebH5Activity on
 * privacyUrl. Agreeing calls the listener with true and stores the app version name in that
 * preference. Disagreeing calls the listener with false and stores nothing, so the dialog shows
 * again on the next call.
 */
package com.sylenor.xiaodong.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sylenor.xiaodong.utail.SharePreUtils;

import fenshu.jisuanqi.yuyin.R;

public class PrivacyDialog {
    public static interface IPrivacyAgreeListener {
        void onClick(boolean isAgree);
    }

    public static void showPrivacyDialog(Activity activity, String privacyUrl, IPrivacyAgreeListener listener) {
        // Only whether the value is empty matters; its content, a version name, is never compared.
        String showed = SharePreUtils.get(activity, "first_show_privacy");
        if (!TextUtils.isEmpty(showed)) {
            listener.onClick(true);
            return;
        }
        Dialog mPrivacyDialog = new Dialog(activity);
        mPrivacyDialog.show();
        View rootPrivacy = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy, null);
        TextView privacy_content = rootPrivacy.findViewById(R.id.content);
        mPrivacyDialog.setContentView(rootPrivacy);
        // Back and outside touches can't close the dialog, so the user must pick agree or
        // disagree.
        mPrivacyDialog.setCancelable(false);

        //启用超链接
        SpannableStringBuilder ss = new SpannableStringBuilder();
        ss.append("感谢您的使用，我们非常注重您的隐私和个人信息保护。在您使用应用前，请先阅读《用户使用协议》 及 《隐私政策》，您同意并接受全部条款后开始使用我们的服务。");
        // Offsets 37 to 45 cover 《用户使用协议》 in the text above, counting 37 characters before the
        // first 《; editing the text means recounting these numbers.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebH5Activity.class);
                intent.putExtra("url", privacyUrl);
                activity.startActivity(intent);
            }
        }, 37, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5151")), 37, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebH5Activity.class);
                intent.putExtra("url", privacyUrl);
                activity.startActivity(intent);
            }
        }, ss.toString().indexOf("《", 46), ss.toString().indexOf("》", 46) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5151")), ss.toString().indexOf("《", 46), ss.toString().indexOf("》", 46) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacy_content.setText(ss);
        // LinkMovementMethod is needed for taps on a ClickableSpan to reach its onClick.
        privacy_content.setMovementMethod(LinkMovementMethod.getInstance());
        TextView disagree = rootPrivacy.findViewById(R.id.disagree);
        TextView agree = rootPrivacy.findViewById(R.id.agree);

        disagree.setOnClickListener(v -> {
            listener.onClick(false);
            mPrivacyDialog.dismiss();
        });
        agree.setOnClickListener(v -> {
            // The listener runs before the preference is written, so the flag is stored even if
            // the listener leaves the activity.
            listener.onClick(true);
            try {
                PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                SharePreUtils.put(activity, "first_show_privacy", pi.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package can't be found, a fixed non-empty value is stored so the dialog
                // still counts as shown.
                SharePreUtils.put(activity, "first_show_privacy", "1.0.0");
                e.printStackTrace();
            }
            mPrivacyDialog.dismiss();
        });
    }


}
