/*
 * Shows the privacy policy kept as an HTML asset. onCreate sets up the title bar, then runs
 * loadPrivacyPolicy on a shared background executor. That method reads and parses the asset off
 * the main thread and posts the parsed text back to the main thread for the TextView. Both
 * executors live in ExecutorHolder and are each created once, on first use, under a lock on that
 * class.
 */
package com.jaldevex.install.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaldevex.install.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Executors;

import app.base.BaseActivity;
import app.util.ExecutorHolder;

public class PrivacyPolicyActivity extends BaseActivity {

    public void loadPrivacyPolicy() {
        // 从assets/PrivacyPolicy.txt读取隐私政策
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("PrivacyPolicy.txt")))) {
            StringBuilder htmlBuilder = new StringBuilder();
            String line;
            // readLine drops line terminators, so lines are joined with no separator, and any line
            // break in the shown text must come from HTML tags.
            while ((line = reader.readLine()) != null) {
                htmlBuilder.append(line);
            }

            Spanned result = Html.fromHtml(htmlBuilder.toString());
            // 懒加载主线程执行器
            if (ExecutorHolder.mainExecutor == null) {
                synchronized (ExecutorHolder.class) {
                    if (ExecutorHolder.mainExecutor == null) {
                        ExecutorHolder.mainHandler = new Handler(Looper.getMainLooper());
                        ExecutorHolder.mainExecutor = ExecutorHolder::postToMain;
                    }
                }
            }
            // The view lookup and setText run inside the posted task because views may only be
            // changed on the main thread.
            ExecutorHolder.mainExecutor.execute(() -> {
                TextView v = findViewById(R.id.txtPrivacyHtml);
                v.setText(result);
            });
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, and the TextView keeps whatever the
            // layout gave it.
            e.printStackTrace();
        }

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        findViewById(R.id.frameLayoutLeft).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.textViewTitle)).setText("隐私政策");

        // 异步加载隐私政策
        if (ExecutorHolder.backgroundExecutor == null) {
            synchronized (ExecutorHolder.class) {
                if (ExecutorHolder.backgroundExecutor == null) {
                    // A single worker thread, made by ExecutorHolder::newThread, so queued loads
                    // run one after another.
                    ExecutorHolder.backgroundExecutor = Executors.newScheduledThreadPool(1, ExecutorHolder::newThread);
                }
            }
        }
        ExecutorHolder.backgroundExecutor.execute(this::loadPrivacyPolicy);
    }
}
