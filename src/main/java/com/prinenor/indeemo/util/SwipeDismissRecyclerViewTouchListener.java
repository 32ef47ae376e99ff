/*
 * onTouch runs each press as a small state machine whose shared fields (downView, downPosition,
 * downX/downY, swiping, velocityTracker) live from ACTION_DOWN until reset at UP or CANCEL. At UP
 * a dismissed row first slides out; when that animation ends, performDismiss queues it as a
 * PendingDismiss and shrinks its height. dismissAnimationRefCount holds the onDismiss callback
 * back until every running dismissal has collapsed, so rows swiped in quick succession arrive in
 * one sorted array. The flag paused, set through setEnabled or the scroll listener, blocks only
 * new presses and moves. A press that is already tracked still finishes at UP.
 */
package com.prinenor.indeemo.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Swipe-to-dismiss for the rows of a RecyclerView. Set it with {@code setOnTouchListener} and
 * its {@link #makeScrollListener()} as the scroll listener. A row that is dragged sideways
 * follows the finger and fades; released past half its width, or flung sideways, it slides out,
 * its height collapses, and {@link DismissCallbacks#onDismiss} gets its adapter position. Rows
 * released earlier slide back. While the list scrolls, swipes are ignored.
 */
public class SwipeDismissRecyclerViewTouchListener implements View.OnTouchListener {

    /**
     * Decides which rows may be swiped away and receives the dismissed positions.
     */
    public interface DismissCallbacks {
        /**
         * Asked on each press with the adapter position under the finger. If it returns false, no
         * tracker is created, so the rest of that gesture is ignored.
         */
        boolean canDismiss(int position);

        /**
         * Called once the dismissed rows have collapsed. The positions are sorted from the
         * highest to the lowest, so removing them one by one in that order keeps the rest valid.
         */
        void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    private final RecyclerView recyclerView;
    private final DismissCallbacks callbacks;
    /**
     * Touch slop in pixels: the finger must move sideways farther than this before a swipe begins.
     */
    private final int slop;
    /**
     * Sixteen times the system minimum, so only a fast sideways fling dismisses a row that has not
     * been dragged past half its width.
     */
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Duration in milliseconds of the slide-out, the slide-back and the height collapse.
     */
    private final long animationTime;

    /**
     * Starts below 2 so the first onTouch reads the list width; it is read again until the list
     * has been measured.
     */
    private int viewWidth = 1;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * The slop, signed by the drag direction, is subtracted from the translation so the row starts
     * moving from where the swipe began. With slop 8 and the finger at +20, the row sits at +12.
     */
    private int swipingSlop;
    /**
     * Non-null only between a DOWN on a dismissable row and reset(). MOVE, UP and CANCEL treat
     * null as no gesture being tracked.
     */
    private VelocityTracker velocityTracker;
    private int downPosition = RecyclerView.NO_POSITION;
    private View downView;
    private boolean paused;

    private final List<PendingDismiss> pendingDismisses = new ArrayList<>();
    /**
     * Dismissals counted from the moment they start at UP, while still sliding out, until their
     * collapse has ended.
     */
    private int dismissAnimationRefCount;

    public SwipeDismissRecyclerViewTouchListener(RecyclerView recyclerView, DismissCallbacks callbacks) {
        ViewConfiguration configuration = ViewConfiguration.get(recyclerView.getContext());
        this.slop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.animationTime = recyclerView.getContext().getResources()
                .getInteger(android.R.integer.config_shortAnimTime);
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
    }

    /**
     * Turns swiping off (false) or on again (true).
     */
    public void setEnabled(boolean enabled) {
        paused = !enabled;
    }

    /**
     * A scroll listener that turns swiping off while the list is being dragged and on again when
     * it comes to rest.
     */
    public RecyclerView.OnScrollListener makeScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Dragging disables swiping; idle and settling enable it again.
                setEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (viewWidth < 2) {
            viewWidth = recyclerView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // NO_POSITION covers a view whose adapter position is not known, for example a
                    // row being removed.
                    if (position != RecyclerView.NO_POSITION && callbacks.canDismiss(position)) {
                        downView = child;
                        downPosition = position;
                        downX = motionEvent.getRawX();
                        downY = motionEvent.getRawY();
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                    }
                }
                // The list still handles the press, so taps and scrolls work as before.
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // A swipe starts once the horizontal move passes the slop and the vertical move
                // stays under half of it. With dx 30, dy 10 starts a swipe, but dy 16 leaves the
                // gesture to the list.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    swipingSlop = deltaX > 0 ? slop : -slop;
                    // Stops the list's parents from taking over the gesture while the row follows
                    // the finger.
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                    // Tell the list the gesture is no longer its own.
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    recyclerView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    float translation = deltaX - swipingSlop;
                    downView.setTranslationX(translation);
                    // Fades linearly with the distance and is clamped to [0, 1]. With width 1000
                    // and dx 250, alpha is 0.5; at half the width the row is fully transparent.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                    // Consuming the move keeps the list from scrolling while a row is being
                    // swiped.
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Released past half the width. With width 1080, the drag must exceed 540 pixels
                // either way.
                if (Math.abs(deltaX) > viewWidth / 2f && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && swiping) {
                    // A fling counts only when it goes the same way as the drag.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // When dismiss is true, the fling and the drag go the same way, so the
                    // velocity sign picks the side the row leaves by.
                    dismissRight = velocityX > 0;
                }
                if (dismiss && downPosition != RecyclerView.NO_POSITION) {
                    final View dismissView = downView;
                    final int dismissPosition = downPosition;
                    // Counted before the slide-out, so a collapse that ends while this row is
                    // still sliding does not report early.
                    ++dismissAnimationRefCount;
                    dismissView.animate()
                            .translationX(dismissRight ? viewWidth : -viewWidth)
                            .alpha(0f)
                            .setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Clears the listener so a later animation of the same view
                                    // does not run performDismiss again.
                                    dismissView.animate().setListener(null);
                                    performDismiss(dismissView, dismissPosition);
                                }
                            });
                } else if (swiping) {
                    slideBack(downView);
                }
                // The slide-out keeps its own copies of the view and position, so the gesture
                // state can be cleared at once.
                reset();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                if (downView != null && swiping) {
                    slideBack(downView);
                }
                reset();
                break;
            }

            default:
                break;
        }
        // False lets the list handle the event too, except for swipe moves, which return true
        // above.
        return false;
    }

    private void slideBack(View view) {
        view.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(animationTime)
                .setListener(null);
    }

    /**
     * Leaves viewWidth, paused and the pending dismissals alone; those outlive a single gesture.
     */
    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = RecyclerView.NO_POSITION;
        swiping = false;
    }

    /**
     * Collapses the slid-out row; when the last running dismissal has collapsed, reports all of
     * them at once and puts the row views back as they were, for the adapter to reuse.
     */
    private void performDismiss(final View dismissView, final int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        // The measured height in pixels, where the collapse starts.
        final int originalHeight = dismissView.getHeight();

        // Shrinks the row from its measured height down to 1 pixel over animationTime.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                --dismissAnimationRefCount;
                // Another dismissal is still sliding or collapsing; the last one to finish reports
                // them all.
                if (dismissAnimationRefCount > 0) {
                    return;
                }
                int[] dismissPositions = new int[pendingDismisses.size()];
                for (int i = 0; i < pendingDismisses.size(); i++) {
                    dismissPositions[i] = pendingDismisses.get(i).position;
                }
                // Sorted ascending and then copied in reverse. For example, positions 3, 7, 5
                // become 7, 5, 3.
                Arrays.sort(dismissPositions);
                int[] reverseSorted = new int[dismissPositions.length];
                for (int i = 0; i < dismissPositions.length; i++) {
                    reverseSorted[i] = dismissPositions[dismissPositions.length - 1 - i];
                }

                // Restores alpha, translation and the layout height so the adapter can rebind
                // these views to other items.
                for (PendingDismiss pendingDismiss : pendingDismisses) {
                    pendingDismiss.view.setAlpha(1f);
                    pendingDismiss.view.setTranslationX(0);
                    ViewGroup.LayoutParams params = pendingDismiss.view.getLayoutParams();
                    params.height = pendingDismiss.originalHeight;
                    pendingDismiss.view.setLayoutParams(params);
                }
                // Emptied before the callback, so the next batch of dismissals starts from an
                // empty list.
                pendingDismisses.clear();

                callbacks.onDismiss(recyclerView, reverseSorted);
            }
        });
        animator.addUpdateListener(valueAnimator -> {
            lp.height = (Integer) valueAnimator.getAnimatedValue();
            dismissView.setLayoutParams(lp);
        });

        // Stores the layout-param height, which may be a size constant such as wrap content rather
        // than pixels, so the same value is put back at the end.
        pendingDismisses.add(new PendingDismiss(dismissPosition, dismissView, lp.height));
        animator.start();
    }

    /**
     * One row whose collapse is running or done, kept until the whole batch is reported.
     */
    private static class PendingDismiss {
        final int position;
        final View view;
        final int originalHeight;

        PendingDismiss(int position, View view, int originalHeight) {
            this.position = position;
            this.view = view;
            this.originalHeight = originalHeight;
        }
    }
}
