/*
 * Receives a launch that carries link data as parcelable extras, passes selected fields on to
 * LoadActivity, then closes itself. When lmLinkProperties is present, the string map it returns is
 * read, each non-empty value is copied into a LoadActivity intent, and the stored
 * lkme_session_params entry is blanked after the launch. The activity finishes on every path, so
 * it never stays on screen. Without lmLinkProperties nothing is started.
 */
package com.jaldevex.install;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import m.g.a.a.n.a;

public class MiddleActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("LinkedME", "onCreate: MiddleActivity is called.");


        //获取链接参数
        a lProperties = getIntent().getParcelableExtra("lmLinkProperties");
        m.g.a.a.k.a buo = getIntent().getParcelableExtra("lmUniversalObject");

        if (lProperties != null) {

            Log.i("LinkedME-Demo", "Channel " + lProperties.g_3);
            Log.i("LinkedME-Demo", "control params " + lProperties.a());
            Log.i("LinkedME-Demo", "link(深度链接) " + lProperties.h);

            // Keys missing from the map give null, and TextUtils.isEmpty treats null and empty
            // alike, so those fields are left out of the intent.
            HashMap<String, String> dMap = lProperties.a();

            String format = dMap.get("format");
            String img = dMap.get("logo");
            String name = dMap.get("title");
            String downurl = dMap.get("androiddown");
            String filesize = dMap.get("android_size");
            String id = dMap.get("id");
            String note = dMap.get("introduction");
            String tag = dMap.get("tags");
            String type = dMap.get("type");
            String android_version = dMap.get("android_version");

            final Intent intent = new Intent(this, LoadActivity.class);
            if (!TextUtils.isEmpty(name)) {
                intent.putExtra("name", name);

            }
            if (!TextUtils.isEmpty(img)) {
                intent.putExtra("img", img);

            }
            if (!TextUtils.isEmpty(downurl)) {
                intent.putExtra("downurl", downurl);
            }
            if (!TextUtils.isEmpty(filesize)) {
                intent.putExtra("filesize", filesize);
            }
            if (!TextUtils.isEmpty(format)) {
                // The map key format is forwarded under a different extra name, filetype. title,
                // logo, androiddown and android_size become name, img, downurl and filesize, and
                // the remaining keys keep their names.
                intent.putExtra("filetype", format);
            }
            if (!TextUtils.isEmpty(id)) {
                intent.putExtra("id", id);
            }
            if (!TextUtils.isEmpty(note)) {
                intent.putExtra("introduction", note);
            }
            if (!TextUtils.isEmpty(tag)) {
                intent.putExtra("tags", tag);
            }
            if (!TextUtils.isEmpty(type)) {
                intent.putExtra("type", type);
            }
            if (!TextUtils.isEmpty(android_version)) {
                intent.putExtra("android_version", android_version);
            }
            startActivity(intent);

            //消除sharepreference中的值
            m.g.a.a.m.a prefHelper= m.g.a.a.a.q().i();
            // An empty string, written through apply, replaces the lkme_session_params entry only
            // after the launch has been started.
            prefHelper.b.putString("lkme_session_params", "");
            prefHelper.b.apply();

        }

        if (buo != null) {
            Log.i("LinkedME-Demo", "title " + buo.c);
            Log.i("LinkedME-Demo", "control " + lProperties.a());
            Log.i("ContentMetaData", "metadata " + buo.f);
        }
        finish();

    }
}
