/*
 * Acts as an invisible pass-through that launches an activity of this same package and then
 * closes. onCreate queries every activity matching an intent limited to this package, sorts them
 * by display label, and starts the first with ACTION_MAIN in a new task. onResume then finishes,
 * so the activity never stays visible.
 */
package com.jaldevex.install;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Collections;
import java.util.List;

public class UriSchemeProcessActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the translucent style is in effect when
        // the window is created.
        this.setTheme(R.style.TranslucentTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.temp_main);

        String packageName = this.getPackageName();
        Intent innerIntent = new Intent();
        innerIntent.setPackage(packageName);
        final PackageManager pm = this.getPackageManager();
        final List<ResolveInfo> riList = pm.queryIntentActivities(
                innerIntent, 0);
        Collections.sort(riList, new ResolveInfo.DisplayNameComparator(pm));

        // If the query returns nothing, no activity is started, and this activity still finishes
        // in onResume.
        if (riList.size() > 0) {
            ActivityInfo info = riList.get(0).activityInfo;
            ComponentName cn = new ComponentName(info.applicationInfo.packageName, info.name);

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setComponent(cn);
            this.startActivity(intent);
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onNewIntent(Intent intent) {
        this.setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        finish();
    }
}
