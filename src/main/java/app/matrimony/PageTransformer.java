package app.matrimony;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Transform for the vertical profile pager: a page fades and shrinks a little as it slides away.
 */
public class PageTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the page in view and -1 or 1 for its neighbours
        float shown = Math.max(0f, 1f - Math.abs(position));
        page.setAlpha(shown);
        page.setScaleX(0.9f + 0.1f * shown);
        page.setScaleY(0.9f + 0.1f * shown);
    }
}
