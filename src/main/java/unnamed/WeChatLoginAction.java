/*
 * A one-argument function that takes the clicked view and starts a third-party login from
 * LoginActivity. Code 0 begins authorization through the activity's weiboAuth value with a
 * WeiboAuthListener bound to the activity. Code 1 sends an auth request through WxApiHelper's
 * shared holder. The view argument itself is not used.
 */
package unnamed;

import android.view.View;

import com.jaldevex.install.ui.user.LoginActivity;

import app.user.action.WeiboAuthListener;
import app.core.main.wechat.WxApiHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class WeChatLoginAction extends Lambda<Unit> implements Function1<View, Unit> {
    // Selects which third-party login this action starts
    public final int action;

    public final Object target;

    public WeChatLoginAction(int action, Object target) {
        // Arity 1 is passed to Lambda to match the single View parameter.
        super(1);
        this.action = action;
        this.target = target;
    }

    @Override
    public final Unit invoke(View view) {
        switch (this.action) {
            default: {
                throw null;
            }
            case 0: {
                LoginActivity loginActivity = (LoginActivity)this.target;
                ((m.i.a.a.i.a)loginActivity.weiboAuth.getValue()).a(new WeiboAuthListener(loginActivity));
                return Unit.INSTANCE;
            }
            case 1: 
        }
        WxApiHelper.Holder.INSTANCE.sendAuth((LoginActivity)this.target);
        return Unit.INSTANCE;
    }
}
