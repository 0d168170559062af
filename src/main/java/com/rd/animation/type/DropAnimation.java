/*
 * Runs a width, height and radius animation from a single AnimatorSet. a(int...) rebuilds the set
 * only when its five inputs change, creating five int ValueAnimators through the a(int, int, long,
 * AnimationType) factory. Every frame goes to a(ValueAnimator, AnimationType), which writes the
 * value into i according to its type and then passes i to b_3 when b_3 is not null. b(float) seeks
 * the built set by hand to a progress fraction instead of playing it, and it returns at once while
 * c_3 is null. The width animator runs for the whole of the inherited a, and each height and
 * radius leg runs for half of it.
 */
package com.rd.animation.type;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

public class DropAnimation extends a_2 {

    /**
     * d to h hold the widthStart, widthEnd, heightStart, heightEnd and radiusStart last accepted
     * by a(int...), so that b(...) can tell whether the set must be rebuilt. All of them start at
     * 0.
     */
    private int d;
    private int e;
    private int f;
    private int g;
    private int h;

    /**
     * This one instance receives each animated value through its a, b or c method and is passed to
     * b_3 after every update. It is reused for every frame rather than created anew.
     */
    private com.rd.animation.b.a.b i = new com.rd.animation.b.a.b();

    public DropAnimation(com.rd.animation.a.b.a_2 listener) {
        super(listener);
    }

    /**
     * Tags each animator so the shared update handler knows which of i's setters receives its
     * value.
     */
    private enum AnimationType {
        Width, Height, Radius
    }

    @Override
    public Animator a() {
        // Returns a new, empty AnimatorSet on every call, not the set that a(int...) built.
        return d();
    }

    /**
     * Every frame of the animator is routed to the handler below, together with the type captured
     * here.
     */
    private ValueAnimator a(int startValue, int endValue, long duration, final AnimationType type) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startValue, endValue);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(duration);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                DropAnimation.this.a(animation, type);
            }
        });

        return valueAnimator;
    }

    private void a(ValueAnimator animation, AnimationType type) {
        // ValueAnimator.ofInt produces Integer animated values, so this cast holds for every
        // animator made by the factory.
        int value = (Integer) animation.getAnimatedValue();

        switch (type) {
            case Width:
                i.a(value);
                break;

            case Height:
                i.b(value);
                break;

            case Radius:
                i.c(value);
                break;
        }

        // When b_3 is null the value is still stored in i, but it is not passed on.
        if (b_3 != null) {
            b_3.a(i);
        }
    }


    public DropAnimation a(
            int widthStart, int widthEnd,
            int heightStart, int heightEnd,
            int radiusStart) {

        // Repeated calls with the same five values keep the existing set. On the first call, five
        // zeros count as unchanged because the fields also start at 0, so no set is built.
        if (b(widthStart, widthEnd, heightStart, heightEnd, radiusStart)) {
            // A fresh set replaces the earlier one, so old child animators are not kept alongside
            // the new ones.
            this.c_3 = d();

            this.d = widthStart;
            this.e = widthEnd;
            this.f = heightStart;
            this.g = heightEnd;
            this.h = radiusStart;

            // The radius shrinks to two thirds and is truncated: a radiusStart of 30 gives 20, and
            // a radiusStart of 10 gives 6.
            int radiusEnd = (int) (radiusStart / 1.5);
            // Two half legs span about the same time as the width leg. With a = 351, each leg is
            // 175, so the pair ends one millisecond early.
            long halfDuration = a / 2;

            ValueAnimator widthAnimation = a(widthStart, widthEnd, a, AnimationType.Width);

            // heightAnimation anchors the builder chain below. Radius and width start together
            // with it, and both reverse legs start once it ends, so width keeps running across
            // both halves.
            ValueAnimator heightAnimation = a(heightStart, heightEnd, halfDuration, AnimationType.Height);
            ValueAnimator heightAnimationReverse = a(heightEnd, heightStart, halfDuration, AnimationType.Height);

            ValueAnimator radiusAnimation = a(radiusStart, radiusEnd, halfDuration, AnimationType.Radius);
            ValueAnimator radiusAnimationReverse = a(radiusEnd, radiusStart, halfDuration, AnimationType.Radius);

            ((AnimatorSet) this.c_3)
                    .play(heightAnimation)
                    .with(radiusAnimation)
                    .with(widthAnimation)
                    .before(heightAnimationReverse)
                    .before(radiusAnimationReverse);
        }

        return this;
    }

    /**
     * Checks the arguments in field order and returns true at the first one that differs from its
     * stored value.
     */
    private boolean b(int widthStart, int widthEnd, int heightStart, int heightEnd, int radiusStart) {
        if (this.d != widthStart) {
            return true;
        }

        if (this.e != widthEnd) {
            return true;
        }

        if (this.f != heightStart) {
            return true;
        }

        if (this.g != heightEnd) {
            return true;
        }

        return this.h != radiusStart;
    }

    @Override
    public a_2 a(float progress) {
        // Delegates to the DropAnimation-typed overload so that chained calls keep this type.
        return b(progress);
    }

    @Override
    public a_2 a(long duration) {
        return b(duration);
    }

    public DropAnimation b(float progress) {
        if (c_3 != null) {
            // For example, a = 400 and progress 0.75 give a playTime of 300.
            long playTime = (long) (a * progress);

            // once the full-length animator is passed, the following ones are shifted back by their own duration
            int shifted = 0;
            for (Animator anim : ((AnimatorSet) c_3).getChildAnimations()) {
                ValueAnimator valueAnimator = (ValueAnimator) anim;
                long animDuration = valueAnimator.getDuration();
                long currentPlayTime = playTime;

                // With a = 400 and a playTime of 300, half legs seen before the full-length one
                // get 300 clamped to 200, the width leg gets 300, and legs seen after it get 300 −
                // 200 = 100. At progress 0.25 those later legs get −100, are skipped by the next
                // check, and keep their current value.
                if (shifted != 0) {
                    currentPlayTime = playTime - animDuration;
                }
                if (currentPlayTime < 0) {
                    continue;
                }

                // A leg whose end has passed is pinned at its final value.
                if (currentPlayTime >= animDuration) {
                    currentPlayTime = animDuration;
                }

                // Only animators that hold value holders are seeked.
                if (valueAnimator.getValues() != null) {
                    if (valueAnimator.getValues().length > 0) {
                        valueAnimator.setCurrentPlayTime(currentPlayTime);
                    }
                }

                // The shift is switched on by the first child whose duration reaches a, which in
                // this set is the width animator. Every child after it in getChildAnimations order
                // is then treated as a second-half leg.
                if (shifted == 0) {
                    if (animDuration >= a) {
                        shifted = 1;
                    }
                }
            }
        }

        return this;
    }

    public DropAnimation b(long duration) {
        // Returns this so that calls can be chained as DropAnimation.
        super.a(duration);
        return this;
    }

    public AnimatorSet d() {
        // Children are added later by a(int...).
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        return animatorSet;
    }
}
