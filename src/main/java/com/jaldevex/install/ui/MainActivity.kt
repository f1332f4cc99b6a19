/*
 * Hosts a four-tab main screen whose tabs are fragments created on first use and then shown or
 * hidden in one container. At creation it restores a stored login into UserSession from the "sp0"
 * preferences and starts a two-minute ad timer that waits while the screen is paused. Launch and
 * new intents can pick a tab, open a viewed file or queue a download built from extras. On API 23
 * and up, file and download handling waits for a storage permission request when that permission
 * is denied. Activity results refresh the home tab, delete files or install pending packages,
 * depending on the request code.
 */
package com.jaldevex.install.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.ads.AdHolder
import app.api.HomeFragment
import app.base.BaseActivity
import app.download.DownloadManager
import app.install.core.ui.filter.SelectTypeFragment as GameListFragment
import app.home.rank.RankTabFragment
import app.user.action.UserCenterFragment
import app.user.action.UserSession
import app.util.ExecutorHolder
import com.jaldevex.install.data.LoginInfo
import com.jaldevex.install.data.downloaddata
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.widget.LineWrapRadioGroup
import com.suixininstall.tool.R
import app.util.text.builder.StringUtils
import helper.common.apk.ApkUtils
import java.io.File

class MainActivity : BaseActivity() {
    companion object {
        /**
         * Log tag for the external file path logged in handleIntent.
         */
        val TAG = MainActivity::class.java.simpleName
    }

    /**
     * Set only when handleLaunchIntent has to ask for storage permission, read back in
     * onRequestPermissionsResult, and reset to null at the end of every handleIntent call.
     */
    var pendingIntent: Intent? = null
    /**
     * The four tab fragments stay null until their tab is first shown. After that each instance is
     * reused, and its tab is switched by hiding and showing it rather than replacing it.
     */
    var homeFragment: HomeFragment? = null

    var gameListFragment: GameListFragment? = null

    var manageFragment: RankTabFragment? = null

    var mineFragment: UserCenterFragment? = null

    /**
     * False from onPause to onResume; the ad runnable reads it to decide whether to show now or
     * defer.
     */
    var isActive = true
    /**
     * Set by the ad runnable while paused, then cleared by onResume once the deferred ad is shown.
     */
    var pendingAdShow = false

    /**
     * -1 means no tab is selected yet, so the first showTab call never returns early and skips
     * restyling a previous tab.
     */
    var currentTab = -1
    /**
     * Both arrays are indexed by tab number 0 to 3, the same numbers showTab's when branches use.
     */
    val tabTextViews = arrayOfNulls<TextView>(4)
    val tabIcons = arrayOfNulls<ImageView>(4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabTextViews[0] = findViewById(R.id.tv_tab_home)
        tabTextViews[1] = findViewById(R.id.tv_tab_app)
        tabTextViews[2] = findViewById(R.id.tv_tab_rank)
        tabTextViews[3] = findViewById(R.id.tv_tab_mine)
        tabIcons[0] = findViewById(R.id.iv_tab_home)
        tabIcons[1] = findViewById(R.id.iv_tab_app)
        tabIcons[2] = findViewById(R.id.iv_tab_rank)
        tabIcons[3] = findViewById(R.id.iv_tab_mine)
        for (i in tabIcons.indices) {
            // Each listener captures its own tab number, so tapping either the text or the icon
            // selects that tab.
            val index = i
            tabTextViews[i]!!.setOnClickListener { showTab(index) }
            tabIcons[i]!!.setOnClickListener { showTab(index) }
        }

        handleLaunchIntent(intent)
        showTab(0)

        // Inside this block, loginInfo, isGuest and isLoginExpired resolve to UserSession. A
        // "token" key is taken as proof of a stored login. String fields go through templates, so
        // a missing key becomes the text "null".
        with(UserSession) {
            var sp2 = getSharedPreferences("sp0", MODE_PRIVATE)
            var all = sp2.all
            if (all.containsKey("token")) {
                var script: String = "${all.get("script")}"
                var token: String = "${all.get("token")}"
                var username: String = "${all.get("username")}"
                var nickname: String = "${all.get("nickname")}"
                var uid: String = "${all.get("uid")}"
                var avatar: String = "${all.get("avatar")}"
                var mobile: String = "${all.get("mobile")}"
                var birth: String = "${all.get("birth")}"
                var sex: Int = all.get("sex") as Int
                var couldRename: Boolean = all.get("couldRename") as Boolean
                var userInfo = LoginInfo.UserInfo(
                    username,
                    nickname,
                    uid,
                    avatar,
                    mobile,
                    birth,
                    sex,
                    couldRename,
                )
                var item = LoginInfo(script, token, userInfo)
                // Falls back to 0 when lastLogin is missing or not stored as a Long.
                var lastLogin = all.get("lastLogin")
                item.lastLogin = if (lastLogin is Long) lastLogin else 0
                loginInfo = item
            }
            // A non-guest session whose login has expired shows a toast and is passed to
            // UserSession.openMain.
            if (!isGuest() && isLoginExpired()) {
                Toast.makeText(this@MainActivity, "用户登录过期", Toast.LENGTH_LONG).show()
                UserSession.openMain(this@MainActivity)
            } else {
                var token = loginInfo.token
            }
        }

        // ad, shown every two minutes; deferred to onResume while paused
        val task = object : Runnable {
            // Reposts itself after 120000 ms on both branches, so the ad check repeats about every
            // two minutes, at 2, 4, 6 minutes and so on, whether or not the screen is active.
            override fun run() {
                if (isActive) {
                    AdHolder.expressAd?.showInteractionExpressAd(this@MainActivity)
                    pendingAdShow = false
                } else {
                    pendingAdShow = true
                }
                ExecutorHolder.handler.postDelayed(this, 120000)
            }
        }
        // The first check runs two minutes after creation, not at launch.
        ExecutorHolder.handler.postDelayed(task, 120000)
    }

    /**
     * Selecting the current tab does nothing. Otherwise one transaction hides every fragment, adds
     * the chosen one if it is new, and shows it. After that, the old tab's text and icon get the
     * normal style and the new tab's get the selected style.
     */
    fun showTab(tab: Int) {
        if (currentTab == tab) return
        // Every fragment the manager holds is hidden, including any not added by this method.
        val existingFragments = supportFragmentManager.fragments
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in existingFragments) {
            transaction.hide(fragment)
        }
        when (tab) {
            0 -> {
                if (homeFragment == null) {
                    homeFragment = HomeFragment()
                    transaction.add(R.id.container, homeFragment!!)
                }
                transaction.show(homeFragment!!)
            }
            1 -> {
                if (gameListFragment == null) {
                    gameListFragment = GameListFragment()
                    transaction.add(R.id.container, gameListFragment!!)
                }
                transaction.show(gameListFragment!!)
            }
            2 -> {
                if (manageFragment == null) {
                    manageFragment = RankTabFragment()
                    transaction.add(R.id.container, manageFragment!!)
                }
                transaction.show(manageFragment!!)
            }
            3 -> {
                if (mineFragment == null) {
                    mineFragment = UserCenterFragment()
                    transaction.add(R.id.container, mineFragment!!)
                }
                transaction.show(mineFragment!!)
            }
        }
        transaction.commit()
        // Skipped on the first call, when there is no previous tab to restyle.
        if (currentTab >= 0) {
            tabTextViews[currentTab]!!.setTextColor(resources.getColor(R.color.tab_tv_nor))
            if (currentTab == 0) {
                tabIcons[currentTab]!!.setImageResource(R.drawable.icon_home_n)
            } else if (currentTab == 1) {
                tabIcons[currentTab]!!.setImageResource(R.drawable.icon_app_n)
            } else if (currentTab == 2) {
                tabIcons[currentTab]!!.setImageResource(R.drawable.icon_manage_n)
            } else if (currentTab == 3) {
                tabIcons[currentTab]!!.setImageResource(R.drawable.icon_mine_n)
            }
        }
        tabTextViews[tab]!!.setTextColor(resources.getColor(R.color.tab_tv_sel))
        if (tab == 0) {
            tabIcons[tab]!!.setImageResource(R.drawable.icon_home_s)
        } else if (tab == 1) {
            tabIcons[tab]!!.setImageResource(R.drawable.icon_app_s)
        } else if (tab == 2) {
            tabIcons[tab]!!.setImageResource(R.drawable.icon_manage_s)
        } else if (tab == 3) {
            tabIcons[tab]!!.setImageResource(R.drawable.icon_mine_s)
        }
        // Updated last, because the restyling above needs the previous value.
        currentTab = tab
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleLaunchIntent(intent)
    }

    /**
     * A non-negative "INTENT_SHOW_FRAGMENT" extra only selects that tab. Otherwise, on API 23 and
     * up with storage permission denied, the intent is saved and request code 10000 is used to ask
     * for permission. In every other case the intent goes straight to handleIntent.
     */
    fun handleLaunchIntent(intent: Intent?) {
        intent ?: return
        val fragment = intent.getIntExtra("INTENT_SHOW_FRAGMENT", -1)
        if (fragment >= 0) {
            showTab(fragment)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                pendingIntent = intent
                this.requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    10000,
                )
            } else {
                handleIntent(intent)
            }
        } else {
            handleIntent(intent)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Returns before grantResults[0] is read when the result carries no permissions.
        if (permissions.isEmpty()) return
        if (requestCode == 10000 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            // Only request 10000 with the first permission granted resumes the saved intent. A
            // denial leaves it unhandled.
            handleIntent(pendingIntent!!)
        }
    }

    /**
     * An ACTION_VIEW intent with data opens the file its path points to. Any other intent with
     * extras is read as a download description.
     */
    fun handleIntent(intent: Intent) {
        if (Intent.ACTION_VIEW == intent.action && intent.data != null) {
            // The path is URL-decoded, then a leading "/external_files" is removed. For example,
            // "/external_files/Download/a.apk" becomes "/Download/a.apk".
            var filePath = Uri.decode(intent.data!!.encodedPath)
            Log.e(TAG, "External jump file path:$filePath")
            if (filePath.startsWith("/external_files")) {
                filePath = filePath.substring("/external_files".length)
            }
            // Clearing the data means a later pass over this same Intent object no longer enters
            // the ACTION_VIEW branch.
            intent.data = null
            DownloadManager.openFile(this, filePath)
        } else if (intent.extras != null) {
            // Each field comes from a string extra of the same name, except gameid, which reads
            // "id". A download starts only when "name" is present.
            val data = downloaddata()
            data.name = intent.getStringExtra("name")
            data.img = intent.getStringExtra("img")
            data.downurl = intent.getStringExtra("downurl")
            data.filesize = intent.getStringExtra("filesize")
            data.filetype = intent.getStringExtra("filetype")
            data.gameid = intent.getStringExtra("id")
            data.tags = intent.getStringExtra("tags")
            data.type = intent.getStringExtra("type")
            data.android_version = intent.getStringExtra("android_version")
            if (data.name != null) {
                // When no task list is cached yet, it is fetched first and the download starts in
                // the callback, which ignores the returned list.
                val task = DownloadManager.cachedTasks
                if (task == null) {
                    DownloadManager.getTasks(
                        callback =
                        DownloadManager.TaskListCallback { tasks ->
                            startDownload(data)
                        },
                    )
                } else {
                    startDownload(data)
                }
            }
        }
        pendingIntent = null
    }

    /**
     * Adds the task, opens the download list with request code 1 (which onActivityResult hands to
     * super), and then shows a toast. An empty or null message from addTask gets the fixed
     * started-download text; any other message is shown as is.
     */
    fun startDownload(data: downloaddata) {
        val msg = DownloadManager.addTask(null, data)
        val intent = Intent(this, DownloadTasksActivity::class.java)
        startActivityForResult(intent, 1)
        if (TextUtils.isEmpty(msg)) {
            Toast.makeText(this, "已开始下载", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * While the type list of the visible game list fragment is open, a press below that list
     * closes it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (gameListFragment != null && gameListFragment?.isVisible == true) {
            // A tap below the open type selector closes it and is consumed
            if (gameListFragment!!.isTypeListShown() && ev.action == MotionEvent.ACTION_DOWN) {
                val y = ev.y
                val rgSelectType =
                    gameListFragment!!.requireView().findViewById<LineWrapRadioGroup>(R.id.rg_select_type)
                val rgSelectTypeBottom = rgSelectType.bottom
                // The system status bar height is added because the group's bottom is measured
                // inside the fragment view while the touch y is not. For example, a bottom of 400
                // px and a 63 px status bar close the list for presses with y above 463.
                val id = gameListFragment!!.resources.getIdentifier(
                    "status_bar_height",
                    "dimen",
                    "android",
                )
                val i = gameListFragment!!.resources.getDimensionPixelSize(id)
                if (y > rgSelectTypeBottom + i) {
                    gameListFragment!!.requireView().findViewById<LinearLayout>(R.id.ll_select_type)
                        .callOnClick()
                    // Returning false here means the press is not passed on to any view.
                    return false
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onPause() {
        super.onPause()
        isActive = false
    }

    override fun onResume() {
        super.onResume()
        isActive = true
        if (pendingAdShow) {
            pendingAdShow = false
            AdHolder.expressAd?.showInteractionExpressAd(this@MainActivity)
        }
    }

    /**
     * Request 11000 refreshes the home tab when it exists. Request 10999 with result 999 deletes
     * the returned path. Request 20000 installs pending packages once installs from unknown
     * sources are allowed. Other requests go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val fragment = homeFragment
        if ((fragment != null) && (requestCode == 11000)) {
            if (requestCode == 11000) {
                fragment.refreshDownloadCount()
                fragment.dispatchUserVisible(true)
            }
            return
        }
        if (requestCode == 10999) {
            if (resultCode == 999) {
                val path = data!!.getStringExtra("KEY_DELETE_PATH")
                if (path != null) {
                    // A path ending in "_decrypt" also has its companion file deleted, the one
                    // named by replacing the suffix with ".apks", before the path itself.
                    if (path.endsWith("_decrypt")) {
                        ApkUtils.deleteFile(File(StringUtils.replaceSuffix(path, ".apks")))
                    }
                    ApkUtils.deleteFile(File(path))
                }
            }
        } else if (requestCode == 20000) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (packageManager.canRequestPackageInstalls()) {
                    // Each pending install is passed to installFile as a path and a names array.
                    DownloadManager.getPendingInstalls().forEach(
                        this::installFile,
                    )
                } else {
                    Toast.makeText(this, "安装失败，缺少安装未知来源应用权限", Toast.LENGTH_LONG).show()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Matches the shape getPendingInstalls().forEach expects and hands the arguments straight to
     * DownloadManager.installApk.
     */
    fun installFile(path: String, names: Array<String?>) =
        DownloadManager.installApk(this, path, names)
}
