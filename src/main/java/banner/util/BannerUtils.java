package banner.util;

import android.content.res.Resources;

public class BannerUtils {
    // isLoop is not consulted; the position is always wrapped into the data range
    public static int getRealPosition(boolean isLoop, int position, int realCount) {
        if (realCount == 0) {
            return 0;
        }
        // Adding realCount first maps -1 to the last index, e.g. (-1+5)%5 = 4. Values below
        // -realCount stay negative.
        return (position + realCount) % realCount;
    }

    public static int dp2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
