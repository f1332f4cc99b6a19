/*
 * Scales banner pages as they scroll. The centred page is full size, and pages shrink linearly
 * toward minScale as they move one page width away. The X pivot shifts toward the page's edge that
 * faces the centre.
 */
package banner.transform;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class PageScaleTransformer implements ViewPager2.PageTransformer {
    public float minScale;

    public PageScaleTransformer(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        page.setPivotY(page.getHeight() / 2f);
        // The Y pivot stays at the centre; each branch below replaces this X pivot.
        page.setPivotX(pageWidth / 2f);

        // Pages more than one width off either side are held at minScale, pivoted on the edge
        // facing the centre.
        if (position < -1) {
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            page.setPivotX(pageWidth);
        } else if (position <= 1) {
            if (position < 0) {
                // With minScale 0.85 at position -0.5, the scale is 0.5 * 0.15 + 0.85 = 0.925 and
                // the pivot sits at 0.75 of the width.
                float scaleFactor = (1 + position) * (1 - minScale) + minScale;

                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setPivotX(pageWidth * (0.5f + 0.5f * (-position)));
            } else {
                float scaleFactor = (1 - position) * (1 - minScale) + minScale;
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);

                // Position 0.5 gives the same 0.925 scale with the pivot at a quarter of the
                // width; the pivot reaches the left edge at position 1.
                page.setPivotX(pageWidth * (0.5f * (1 - position)));
            }
        } else {
            page.setPivotX(0);
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        }
    }
}
