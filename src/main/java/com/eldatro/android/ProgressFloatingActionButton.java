/*
 * A frame that holds a floating action button and a progress bar, centres both, and makes the bar
 * larger than the button by a fixed dimension so it forms a ring around it. The sizing runs in
 * onLayout and again in onSizeChanged. onLayout also checks the children and, when the frame sits
 * in a CoordinatorLayout, attaches the inner behaviour, which lifts the frame above a Snackbar
 * while the two overlap.
 */
package com.eldatro.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class ProgressFloatingActionButton extends FrameLayout {

    private FloatingActionButton mFab;
    private ProgressBar mProgressBar;

    /**
     * Created once per view and reused, so setting it on every layout pass installs the same
     * instance each time.
     */
    private final FloatingActionButtonBehavior mBehaviour;

    public ProgressFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBehaviour = new FloatingActionButtonBehavior();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Zero children or more than two fail here; with exactly one child, the null checks below
        // report which of the two is missing.
        if (getChildCount() == 0 || getChildCount() > 2) {
            throw new IllegalStateException("Specify only 2 views.");
        }

        if (getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getLayoutParams();
            params.setBehavior(mBehaviour);
        }

        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);

            if (view instanceof ProgressBar) {
                mProgressBar = (ProgressBar) view;
            } else if (view instanceof FloatingActionButton) {
                mFab = (FloatingActionButton) view;
            } else {
                // A child that is neither type fails at once, before the missing-child checks run.
                throw new IllegalStateException("Specify FAB and Progress Baras view's children in your layout.");
            }
        }

        if (mFab == null) throw new IllegalStateException("Floating Action Button not specified");
        if (mProgressBar == null) throw new IllegalStateException("Progress Bar not specified");

        FrameLayout.LayoutParams fabLayout = (LayoutParams) mFab.getLayoutParams();
        FrameLayout.LayoutParams progressLayout = (LayoutParams) mProgressBar.getLayoutParams();

        // The margin is added to the button's measured size, e.g. diff 20px on a 56px button gives
        // a 76px bar, 10px beyond each edge once both are centred.
        int diff = getResources().getDimensionPixelSize(R.dimen.progress_bar_size);
        mProgressBar.getLayoutParams().height = mFab.getHeight() + diff;
        mProgressBar.getLayoutParams().width = mFab.getWidth() + diff;

        fabLayout.gravity = Gravity.CENTER;
        progressLayout.gravity = Gravity.CENTER;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The fields are only assigned in onLayout, so a size change before the first layout skips
        // the resize.
        if (mFab != null && mProgressBar != null) {
            FrameLayout.LayoutParams fabLayout = (LayoutParams) mFab.getLayoutParams();
            FrameLayout.LayoutParams progressLayout = (LayoutParams) mProgressBar.getLayoutParams();

            int diff = getResources().getDimensionPixelSize(R.dimen.progress_bar_size);
            mProgressBar.getLayoutParams().height = mFab.getHeight() + diff;
            mProgressBar.getLayoutParams().width = mFab.getWidth() + diff;

            fabLayout.gravity = Gravity.CENTER;
            progressLayout.gravity = Gravity.CENTER;
        }
    }

    public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior<FrameLayout> {

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, FrameLayout child, View dependency) {
            return (dependency instanceof Snackbar.SnackbarLayout);
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, FrameLayout child, View dependency) {
            // Math.min(0, …) keeps the shift upward or zero; e.g. a 48px Snackbar at translationY
            // 0 gives -48, and as it slides down its translationY grows and the shift shrinks
            // toward 0.
            float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
            // The frame moves only while its bottom lies below the Snackbar's top, so a frame
            // already clear of it is left where it is.
            if (child.getBottom() > dependency.getTop()) {
                child.setTranslationY(translationY);
            }
            // Returning true tells the CoordinatorLayout that the child's position may have
            // changed.
            return true;
        }

        @Override
        public void onDependentViewRemoved(CoordinatorLayout parent, FrameLayout child, View dependency) {
            // A Snackbar swiped away sideways is removed without sliding down, so the frame returns
            // to rest here.
            child.setTranslationY(0);
        }
    }

}
