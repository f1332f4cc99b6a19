/*
 * Builds the personal-centre tab: it inflates the layout, wires each row to its target screen, and
 * shows the nickname and avatar or a login prompt. The login screen (10000), profile (10001) and
 * about (33333) are started for result. onActivityResult refreshes the header when they return,
 * always for profile and only on RESULT_OK for the other two. The header is also refreshed
 * whenever the fragment is shown or hidden.
 */
package app.user.action

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jaldevex.install.ui.install.DownloadTasksActivity as DownloadManagerActivity
import com.jaldevex.install.ui.user.AboutActivity as AboutActivity2
import com.jaldevex.install.ui.user.FeedbackActivity
import com.jaldevex.install.ui.user.LoginActivity
import com.jaldevex.install.ui.user.MyCollectionActivity
import com.jaldevex.install.ui.user.MySubscribeActivity
import com.jaldevex.install.ui.user.PrivacyPolicyActivity as ReadMeActivity
import com.jaldevex.install.ui.user.UserInfoActivity as ProfileActivity
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.suixininstall.tool.R

/**
 * 个人中心Fragment
 */
class UserCenterFragment : Fragment() {

    /**
     * Avatar loads in onViewCreated skip both the memory cache and the disk cache, so the image is
     * fetched again each time; refreshUserInfo does not apply these options.
     */
    private val requestOptions = RequestOptions().skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.NONE)

    /**
     * 用户信息展示
     */
    fun refreshUserInfo() {
        // For a guest, only the name text changes, and the avatar view keeps whatever image it
        // already showed.
        if (UserSession.isGuest()) {
            requireView().findViewById<TextView>(R.id.tv_username)
                .setText(R.string.login_immediately)
        } else {
            requireView().findViewById<TextView>(R.id.tv_username).apply {
                text = UserSession.loginInfo.userInfo.nickname
            }
            requireView().findViewById<CornerImageView>(R.id.iv_user).apply {
                Glide.with(this).load(UserSession.loginInfo.userInfo.avatar).into(this)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code is ignored.
        when (requestCode) {
            // 登录注册回调
            10000 -> {
                if (resultCode == Activity.RESULT_OK) {
                    refreshUserInfo()
                }
            }
            // 个人资料回调
            10001 -> {
                refreshUserInfo()
            }

            33333 -> {
                if (resultCode == Activity.RESULT_OK) {
                    refreshUserInfo()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_user, container, false)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Runs on both hide and show. requireView throws if the view is gone at that moment.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        refreshUserInfo()
    }

    /**
     * The listeners capture the context obtained here, while the guest check runs again on every
     * click rather than once at setup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        // The avatar and the name behave the same way: guests go to login (10000), and signed-in
        // users go to their profile (10001).
        requireView().findViewById<CornerImageView>(R.id.iv_user).setOnClickListener {
            //登录或查看个人资料
            if (UserSession.isGuest()) {
                startActivityForResult(Intent(context, LoginActivity::class.java), 10000)
            } else {
                startActivityForResult(Intent(context, ProfileActivity::class.java), 10001)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_username).setOnClickListener {
            //登录注册
            if (UserSession.isGuest()) {
                startActivityForResult(Intent(context, LoginActivity::class.java), 10000)
            }
            //查看个人资料
            else {
                startActivityForResult(Intent(context, ProfileActivity::class.java), 10001)
            }
        }

        // These rows use plain startActivity, so returning from them never reaches
        // onActivityResult or refreshes the header.
        requireView().findViewById<LinearLayout>(R.id.ll_feedback)
            .setOnClickListener {
                //跳转反馈
                startActivity(Intent(context, FeedbackActivity::class.java))
            }

        requireView().findViewById<LinearLayout>(R.id.ll_my_collection)
            .setOnClickListener {
                //跳转我的收藏
                startActivity(Intent(context, MyCollectionActivity::class.java))
            }

        requireView().findViewById<LinearLayout>(R.id.ll_my_subscribe)
            .setOnClickListener {
                //跳转我的预约
                startActivity(Intent(context, MySubscribeActivity::class.java))
            }

        requireView().findViewById<LinearLayout>(R.id.ll_privacy_policy)
            .setOnClickListener {
                //跳转隐私保护指引界面
                val intent = Intent(context, ReadMeActivity::class.java)
                startActivity(intent)
            }

        requireView().findViewById<LinearLayout>(R.id.ll_download_manage)
            .setOnClickListener {
                //跳转下载管理
                startActivity(Intent(context, DownloadManagerActivity::class.java))
            }

        // About is started for result with 33333, and a RESULT_OK return refreshes the header.
        requireView().findViewById<LinearLayout>(R.id.ll_about).setOnClickListener {
            //跳转关于
            startActivityForResult(Intent(context, AboutActivity2::class.java), 33333)
        }

        //展示用户相关数据
        if (UserSession.isGuest() || UserSession.isLoginExpired()) {
            // A guest or expired login clears the stored session. The header then keeps the layout
            // defaults, since refreshUserInfo is not called here.
            UserSession.clearSession(context)
        } else {
            // A signed-in header is filled directly, loading the avatar with the cache-skipping
            // options above.
            requireView().findViewById<CornerImageView>(R.id.iv_user).apply {
                Glide.with(this).load(UserSession.loginInfo.userInfo.avatar)
                    .apply(requestOptions).into(this)
            }
            requireView().findViewById<TextView>(R.id.tv_username).apply {
                text = UserSession.loginInfo.userInfo.nickname
            }
        }
    }
}
