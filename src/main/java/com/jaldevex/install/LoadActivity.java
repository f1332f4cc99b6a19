/*
 * Shows a full-screen splash ad and then hands off to MainActivity. onCreate requires the ad SDK
 * to be initialized, builds an AdSlot whose size depends on the is_express extra, and starts the
 * load with a SplashAdListener built from this activity. The static helpers take the activity as a
 * parameter, and onAdDismissed ends in startMainActivity. onStop sets wasStopped, and the next
 * onResume then goes straight to MainActivity, so a user coming back from the background does not
 * see the splash again.
 */
package com.jaldevex.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jaldevex.install.ui.MainActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.base.core.SplashAdListener;
import app.base.core.ads.AdSdkInitializer;
import app.util.DisplayUtils;

public class LoadActivity extends Activity
{

    // sdk SplashAd.
    public TTAdNative ttAdNative;

    // splash container
    public FrameLayout container;

    // check whether is Express
    public  boolean isExpress = false;

    /**
     * Ad slot id passed to setCodeId for both the express slot and the plain slot.
     */
    public  String adCodeId = "YOUR_SPLASH_CODE_ID";

    /**
     * Set only by onStop and never cleared, so once true every later onResume forwards to
     * MainActivity.
     */
    public  boolean wasStopped;

    public static void showMessage(LoadActivity activity, String message) {
        activity.displayMessage();
    }

    public static void onAdDismissed(LoadActivity activity) {
        activity.startMainActivity();
    }

    /**
     * 跳转到主页面
     */
    public final void startMainActivity() {
        // Extras of the current intent are copied so the fields MiddleActivity put into the
        // launching intent reach MainActivity.
        Intent intent = new Intent(LoadActivity.this, MainActivity.class);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // 手动清理掉container
        container.removeAllViews();
        // finish takes the splash off the back stack, so Back from MainActivity does not return to
        // it.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load);

        container = findViewById(R.id.splash_container);
        // The initializer flag is checked before the ad manager is created; if it is not set the
        // activity throws, so the SDK must already be initialized, as MyApplication.onCreate
        // attempts.
        if (!AdSdkInitializer.initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }


        ttAdNative = TTAdSdk.getAdManager().createAdNative(this);

        final Intent intent = getIntent();
        if (null != intent){
            // A missing extra defaults to false, which selects the plain slot with no express view
            // size.
            isExpress = intent.getBooleanExtra("is_express", false);
        }
        AdSlot adSlot;
        if (isExpress){//模板广告传入期望的view大小，单位是dp
            float expressWidth = getResources().getDisplayMetrics().widthPixels ;
            float density = getResources().getDisplayMetrics().density;
            if(density<=0){
                density = 1;
            }
            // Converts pixels to dp: widthPixels 1080 at density 3.0 gives 360 + 0.5 = 360.5. The
            // guard above keeps a zero or negative density from producing an infinite or negative
            // width.
            expressWidth = expressWidth/density + 0.5f;
            float expressHeight=0;

            //获取全面屏高度
            try {
                // System bars are hidden and content is laid out behind them before measuring, so
                // the splash fills the whole screen. A failure only prints a stack trace and the
                // measurement continues.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getRealMetrics reports the full display height including system bar areas, unlike
            // getResources().getDisplayMetrics().
            display.getRealMetrics(displayMetrics);
            int dis = displayMetrics.heightPixels;
            // Despite its name, dpi is only a flag. It is 1 when any probe below finds a notch and
            // 0 otherwise, and it decides whether the status bar height is subtracted.
            int dpi = 0;

            // 依次检测各厂商的刘海屏
            boolean isMIUI = false;
            // Each probe runs only if the earlier ones found nothing. Every reflective lookup is
            // wrapped, so a missing class or method on other devices just leaves the flag at 0.
            try {
                Class.forName("miui.os.Build");
                isMIUI = true;
            } catch (Exception e) {
            }
            int miuiNotch = 0;
            if (isMIUI) {
                try {
                    Class<?> c=getClassLoader().loadClass("android.os.SystemProperties");
                    Method get=c.getMethod("getInt",String.class,int.class);
                    miuiNotch = (int)get.invoke(c,"ro.miui.notch",0);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            if (miuiNotch == 1) {//小米
                dpi = 1;
            } else {
                boolean isHuaWei = false;
                try {
                    ClassLoader cl = getClassLoader();
                    Class<?> Hw = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    Method get = Hw.getMethod("hasNotchInScreen");
                    isHuaWei = (boolean) get.invoke(Hw);
                } catch (Throwable e) {
                }
                if (isHuaWei) {//华为
                    dpi = 1;
                } else {
                    // The feature name queried through hasSystemFeature is built with a string
                    // replace rather than written as one literal.
                    String name = "com.kllk.feature.screen.heteromorphism".replace("kllk", "oppo");
                    if (TextUtils.isEmpty(name)) {
                        name = "";
                    }
                    boolean isOPPO = getPackageManager().hasSystemFeature(name);
                    if (isOPPO) {//OPPO
                        dpi = 1;
                    } else {
                        boolean isVivo = false;
                        try {
                            Class<?> c=getClassLoader().loadClass("android.util.FtFeature");
                            Method get=c.getMethod("isFeatureSupport",int.class);
                            isVivo = (boolean)get.invoke(c,0x20);
                        } catch (Throwable e) {
                            isVivo=false;
                        }
                        if (isVivo) {//VIVO
                            dpi = 1;
                        } else if (Build.VERSION.SDK_INT >= 28) {
                            try {
                                Class<?> c=Class.forName("android.view.WindowInsets");
                                Method get=c.getMethod("getDisplayCutout");
                                if (get.invoke(c) != null) {
                                    dpi = 1;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            if(dpi == 1){
                // The status bar height comes from the framework's status_bar_height dimen; if the
                // identifier is not found (0), nothing is subtracted.
                int resourceId = this.getApplicationContext().getResources().getIdentifier("status_bar_height","dimen", "android");
                int statusBarHeight = resourceId>0?this.getApplicationContext().getResources().getDimensionPixelSize(resourceId):0;
                // Example: a 2400 px tall display with a 72 px status bar gives 2328 px; without a
                // notch the full 2400 px is used.
                expressHeight = dis - statusBarHeight;
            }else {
                expressHeight = dis;
            }

            // expressHeight is in pixels up to this point and goes through DisplayUtils.px2dp
            // before being used as the dp height below.
            expressHeight = DisplayUtils.px2dp(this,expressHeight);

            adSlot = new AdSlot.Builder()
                    .setCodeId(adCodeId)
                    //表示是否支持使用SDK自带的Deep Link能力
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    //期望view的大小，单位dp
                    .setExpressViewAcceptedSize(expressWidth,expressHeight)
                    .build();
        }else {
            // The plain slot carries only the image size; no express view size is set.
            adSlot = new AdSlot.Builder()
                    .setCodeId(adCodeId)
                    //表示是否支持使用SDK自带的Deep Link能力
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        }


        // The SplashAdListener is constructed with this activity, which ties the load result back
        // to it.
        ttAdNative.loadSplashAd(adSlot, new SplashAdListener(this), 3000);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes startMainActivity forward the extras of the latest
        // launch rather than the first.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Checked before super.onResume. The first resume after onCreate skips this, but any
        // resume after a stop forwards to MainActivity instead of showing the splash again.
        if (wasStopped) {
            // 从后台返回时直接跳转到主页面
            startMainActivity();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        wasStopped = true;
    }

    public final void displayMessage() {
    }
}
