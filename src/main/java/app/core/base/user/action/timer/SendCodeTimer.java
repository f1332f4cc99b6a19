package app.core.base.user.action.timer;

import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on the get-code button: the button is disabled and shows the seconds left, then
 * gets its text, colour and clickability back when the time is up.
 */
public class SendCodeTimer extends CountDownTimer {
    private final TextView button;
    private final CharSequence text;
    private final ColorStateList colors;

    public SendCodeTimer(TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
        this.colors = button.getTextColors();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText((millisUntilFinished / 1000) + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(text);
        button.setTextColor(colors);
    }
}
