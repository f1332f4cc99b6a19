package app.user.action

import com.jaldevex.install.data.LoginInfo
import com.google.gson.reflect.TypeToken

/**
 * 登录信息类型token
 */
class LoginInfoTypeToken : TypeToken<LoginInfo>()
