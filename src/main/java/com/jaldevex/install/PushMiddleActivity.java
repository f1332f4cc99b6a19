/*
 * Handles a notification click delivered through UmengNotifyClickActivity by logging the message
 * body and opening MainActivity.
 */
package com.jaldevex.install;

import android.content.Intent;
import android.util.Log;

import com.jaldevex.install.ui.MainActivity;
import com.umeng.message.UmengNotifyClickActivity;

public class PushMiddleActivity extends UmengNotifyClickActivity {
    public static final String TAG = PushMiddleActivity.class.getSimpleName();

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        Log.i(TAG, "onMessage: " + body);
        // Starting MainActivity and finishing are posted with runOnUiThread, so they run on the
        // main thread whatever thread calls onMessage.
        runOnUiThread(() -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
    }
}
