/*
 * Slides a FrameLayout's second child in from the top right and back out, using 300 ms translate
 * animations. onToggle finds the child and chooses between showing and hiding from its visibility.
 * The show flag ignores a repeated call in the same direction, and the callback is told once the
 * animation ends.
 */
package by.zenberen.app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class SlidindLayout extends FrameLayout {

    private OnSlidindCallBack listener;

    public void setOnSlidindListener(OnSlidindCallBack l) {
        listener = l;
    }

    public SlidindLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SlidindLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlidindLayout(Context context) {
        super(context);
        init(context);
    }

    private boolean show;

    private View slide;

    /**
     * At construction the layout has no children yet, so slide is null here and is found later by
     * onToggle; onShowSlide and onHideSlide called before that return false.
     */
    private void init(Context context) {
        slide = getChildAt(1);
        if (slide != null) {
            slide.setVisibility(GONE);
        }

    }

    public boolean onShowSlide() {
        boolean result = false;
        if (slide != null && !show) {
            // Starts half the width to the right and one full height above its place, then moves
            // to 0,0; with width 800 and height 1200 that is 400 px right and 1200 px up.
            TranslateAnimation ta = new TranslateAnimation(getWidth() / 2, 0, -getHeight(), 0);

            ta.setAnimationListener(new SlideAnimationListener(slide, true));

            ta.setDuration(300);
            slide.startAnimation(ta);
            // Made visible right after the animation starts so the entering motion is drawn.
            slide.setVisibility(VISIBLE);
            show = true;
            result = true;
        }

        return result;
    }

    public boolean onHideSlide() {
        boolean result = false;
        if (slide != null && show) {

            // Runs the show motion in reverse; the view is set GONE only when the animation ends,
            // so it stays visible while it moves out.
            TranslateAnimation ta = new TranslateAnimation(0, getWidth() / 2, 0, -getHeight());
            ta.setDuration(300);
            ta.setAnimationListener(new SlideAnimationListener(slide, false));
            slide.startAnimation(ta);
            show = false;
            result = true;
        }

        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public boolean onToggle() {
        slide = getChildAt(1);
        Log.d("SlidindLayout", "switch");
        boolean result = false;
        if (slide != null) {
            Log.d("SlidindLayout", "switch = " + slide.isShown());
            // isShown also needs every ancestor to be visible, so a hidden parent leads to a show
            // attempt, which the show flag blocks if the panel is already marked open.
            if (slide.isShown()) {
                result = onHideSlide();
            } else {
                result = onShowSlide();
            }
        }

        return result;
    }

    public interface OnSlidindCallBack {
        void onSliderOpen();
        void onSliderClose();
    }

    private class SlideAnimationListener implements Animation.AnimationListener {

        private final View v;
        /**
         * Direction of this one animation, separate from the outer show flag that it shadows.
         */
        private final boolean show;

        public SlideAnimationListener(View v, boolean show) {
            this.v = v;
            this.show = show;
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!show) {
                if (listener != null) {
                    listener.onSliderClose();
                }
                v.setVisibility(GONE);
            } else {
                if (listener != null) {
                    listener.onSliderOpen();
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
