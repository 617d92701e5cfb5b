package com.sylenor.xiaodong.privacy;

import android.widget.Toast;

import com.sylenor.xiaodong.MyApplication;

/**
 * Shows toasts through one shared Toast. Every call is posted to the UI thread through
 * MyApplication, so callers on any thread can use it. A new message reuses the same Toast,
 * replacing the one showing rather than queuing behind it.
 */
public class ToastTool {
        private ToastTool(){}
        /**
         * Created once at class load with the application context; later calls only change its
         * text and duration.
         */
        private static Toast mtoast = Toast.makeText(MyApplication.getInstance(),"",Toast.LENGTH_SHORT);

        //true 可以显示toast
        private static boolean isEnable = true;
        public static void showToast(final String text, final int duration){
            MyApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!isEnable)
                        return;
                    if(MyApplication.getInstance() == null)
                        return;
                    // The toast is rebuilt here only if the shared one is null.
                    if(mtoast == null){
                        mtoast = Toast.makeText(MyApplication.getInstance(),text,duration);
                        mtoast.show();
                    }else{
                        mtoast.setText(text);
                        mtoast.setDuration(duration);
                        mtoast.show();
                    }
                }
            });
        }public static void showToast(final String text){
            // The one-argument form uses LENGTH_LONG, unlike the short duration the shared toast
            // starts with.
            showToast(text,Toast.LENGTH_LONG);
        }

        public static void cancalToast(){
            if(mtoast != null){
                mtoast.cancel();
            }
        }

        public static void enableToast(){
            isEnable = true;
        }


}
