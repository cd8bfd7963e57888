/*
 * Item animator for the contacts list that defers every add, remove and move into mPending as a
 * runnable and starts them all when RecyclerView calls runPendingAnimations. Each started
 * animation goes through start(), which records the holder in mRunning and, at its end, resets the
 * row, reports that holder's finish and, once nothing is pending or running, reports that all
 * animations are done. Changes are not animated: both holders are reported finished at once.
 */
package com.zalderia.health.setting.contacts.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows slide in from the left when added and out to the left when removed; moved rows glide to
 * their place; changed rows are redrawn at once.
 */
public class SlideInOutLeftItemAnimator extends SimpleItemAnimator {
    private final RecyclerView mRecyclerView;
    /**
     * Animations asked for but not yet started; runPendingAnimations empties it.
     */
    private final List<Runnable> mPending = new ArrayList<>();
    /**
     * Holders whose animation has started and not yet ended; together with mPending it decides
     * isRunning.
     */
    private final List<RecyclerView.ViewHolder> mRunning = new ArrayList<>();

    public SlideInOutLeftItemAnimator(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        mPending.add(new Runnable() {
            @Override
            public void run() {
                start(holder, -mRecyclerView.getWidth(), 0, getRemoveDuration(), new Runnable() {
                    @Override
                    public void run() {
                        dispatchRemoveFinished(holder);
                    }
                });
            }
        });
        return true;
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        // The row is placed one list width to the left right away, so it stays off screen until
        // its slide back to 0 starts.
        holder.itemView.setTranslationX(-mRecyclerView.getWidth());
        mPending.add(new Runnable() {
            @Override
            public void run() {
                start(holder, 0, 0, getAddDuration(), new Runnable() {
                    @Override
                    public void run() {
                        dispatchAddFinished(holder);
                    }
                });
            }
        });
        return true;
    }

    @Override
    public boolean animateMove(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        int dx = fromX + (int) view.getTranslationX() - toX;
        int dy = fromY + (int) view.getTranslationY() - toY;
        // No displacement: the move is finished straight away, and false tells RecyclerView that
        // nothing waits for runPendingAnimations.
        if (dx == 0 && dy == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        view.setTranslationX(-dx);
        view.setTranslationY(-dy);
        mPending.add(new Runnable() {
            @Override
            public void run() {
                start(holder, 0, 0, getMoveDuration(), new Runnable() {
                    @Override
                    public void run() {
                        dispatchMoveFinished(holder);
                    }
                });
            }
        });
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        // A new holder is reported separately only when it is a different object, so the same
        // holder is never reported twice.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    private void start(final RecyclerView.ViewHolder holder, float x, float y, long duration, final Runnable finished) {
        final View view = holder.itemView;
        mRunning.add(holder);
        view.animate().translationX(x).translationY(y).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A ViewPropertyAnimator keeps its listener for later animations of the same view,
                // so it is removed before the row can be animated again.
                view.animate().setListener(null);
                // Every row ends at rest, a removed one too, whose view RecyclerView may recycle.
                view.setTranslationX(0);
                view.setTranslationY(0);
                mRunning.remove(holder);
                finished.run();
                // Only the last animation to end reports that all are done.
                if (!isRunning()) {
                    dispatchAnimationsFinished();
                }
            }
        }).start();
    }

    @Override
    public void runPendingAnimations() {
        // The pending list is copied and emptied before any runnable runs, so from here on
        // isRunning reflects only the started animations.
        List<Runnable> pending = new ArrayList<>(mPending);
        mPending.clear();
        for (Runnable runnable : pending) {
            runnable.run();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        item.itemView.animate().cancel();
    }

    @Override
    public void endAnimations() {
        runPendingAnimations();
        // Iterates a copy because cancelling can reach the end listener in start(), which removes
        // the holder from mRunning.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRunning)) {
            holder.itemView.animate().cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return !mPending.isEmpty() || !mRunning.isEmpty();
    }
}
