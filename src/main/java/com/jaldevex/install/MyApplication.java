/*
 * Sets up process-wide services when the app starts: MultiDex, the app and download initializers,
 * link handling given MiddleActivity's class name, analytics through UMConfigure, and the ad SDK.
 * After ad initialization it creates one TTAdNative, publishes it in AdHolder.mTTAdNative, and
 * starts loading an interaction express ad. appContext and AppContextHolder.appContext expose the
 * application context statically.
 */
package com.jaldevex.install;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import androidx.multidex.MultiDex;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.umeng.commonsdk.UMConfigure;

import kotlin.jvm.internal.Intrinsics;

import app.download.DownloadManager;
import app.base.core.startup.AppInitializer;
import m.g.a.a.a;

import app.ads.AdHolder;
import app.ads.AdLoadListener;
import app.base.core.ads.AdSdkInitializer;
import app.imageutil.AppContextHolder;

public class MyApplication extends Application {
    public static Context appContext;
    public Handler mainHandler;

    public final void initUmengSdk() {
        // 关闭日志显示
        UMConfigure.setLogEnabled(false);
        //第一个参数为application，第二个为appkey,第三个为channel
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "yradchannel", UMConfigure.DEVICE_TYPE_PHONE, null);

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so any initializer below that reads MyApplication.appContext already
        // sees it.
        appContext = getApplicationContext();

        MultiDex.install(this);

        AppInitializer.init(this);

        DownloadManager.init();
        a.r(this, "YOUR_LINKEDME_KEY");
        a.q().y(true);
        a.q().x(MiddleActivity.class.getName());

        initUmengSdk();                        //初始化common库
        //初始化穿山甲等sdk

        try {
            AdSdkInitializer.init(this);

            AdSdkInitializer.init(this);
            // This RuntimeException is not an IllegalStateException, so the catch below does not
            // absorb it and it propagates out of onCreate.
            if (!AdSdkInitializer.initialized) {
                throw new RuntimeException("TTAdSdk is not init, please check.");
            }

            TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(this);
            TTAdNative mTTAdNative = ttAdNative;
            Intrinsics.checkNotNullExpressionValue(mTTAdNative, "TTAdManagerHolder.get().createAdNative(context)");
            // Stored statically so other code can reuse this instance; the null check below reads
            // it back from AdHolder rather than using the local.
            AdHolder.mTTAdNative = ttAdNative;


            AdSlot adSlot2 =
                    new AdSlot.Builder()
                            //期望模板广告的大小,单位dp
                            .setCodeId("YOUR_INTERACTION_CODE_ID")
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setExpressViewAcceptedSize(300, 200)
                            .build();

            TTAdNative adNative = AdHolder.mTTAdNative;
            if (adNative == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTTAdNative");
                throw null;
            }
            adNative.loadInteractionExpressAd(adSlot2, new AdLoadListener());

        }catch (IllegalStateException ex){
            // 初始化失败时忽略
        }


        AppContextHolder.appContext = this;

    }


}
