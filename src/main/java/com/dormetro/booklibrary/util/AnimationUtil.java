/*
 * Starts looping decorative animations on views: swaying rotations, back-and-forth drifts along X
 * and Y, scale pulses and a delayed wiggle for a sign-in icon. Each method builds its animator,
 * sets it to repeat without end and starts it at once, so the motion runs until something else
 * stops it. The try/catch methods print a caught exception's stack trace and return. The shorter
 * overloads only supply a default duration or offset to the fuller ones. Only the sign-in wiggle
 * keeps state between calls, in one static animator that later calls retarget and restart.
 */
package com.dormetro.booklibrary.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationUtil {

    /**
     * Shared by every call. The first call fixes the duration; each call points it at its own view.
     */
    static ObjectAnimator objectAnimatorRotation;


    /*--- 晃动 ---*/
    public static Animation shakeAnimation(View view, int counts, int duration) {
        // Pivot is the horizontal centre of the top edge, so the view swings from its top.
        // CycleInterpolator makes it sway between -15 and 15 degrees, counts times per duration:
        // counts 2 and duration 1000 give two swings a second.
        Animation rotateAnimation = new RotateAnimation(0, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
        rotateAnimation.setInterpolator(new CycleInterpolator(counts));
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(duration);
        view.setAnimation(rotateAnimation);
        rotateAnimation.start();
        return rotateAnimation;
    }

    /*--- 香烟飘---*/
    public static void smokeAnimation(View view, int duration) {

        // Pivot is the left edge at the bottom, so the view sways about its bottom-left corner;
        // with one cycle per duration it swings out to 8 degrees, over to -8 and back each time.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 8, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        rotateAnimation.setInterpolator(new CycleInterpolator(1));
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(duration);
        view.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }


    /*--- 灯笼动画 ---*/
    public static void setLanternAnimation(View view, int duration) {
        try {
            // translationY is in pixels, positive downward; REVERSE makes each repeat run
            // backwards, so the view sinks 15 pixels and rises again, one leg per duration.
            ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, 15);
            translationYAnimator.setDuration(duration);
            translationYAnimator.setRepeatCount(ValueAnimator.INFINITE);
            translationYAnimator.setRepeatMode(ValueAnimator.REVERSE);
            translationYAnimator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /*--- 灯笼动画 ---*/
    public static void setLanternAnimation(View view, int duration, float offset) {
        try {
            ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, offset);
            translationYAnimator.setDuration(duration);
            translationYAnimator.setRepeatCount(ValueAnimator.INFINITE);
            translationYAnimator.setRepeatMode(ValueAnimator.REVERSE);

            // X moves half as far as Y, so an offset of 20 drifts the view 20 down and 10 across,
            // on a diagonal.
            ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(view, "translationX", 0, offset / 2);
            translationXAnimator.setDuration(duration);
            translationXAnimator.setRepeatCount(ValueAnimator.INFINITE);
            translationXAnimator.setRepeatMode(ValueAnimator.REVERSE);

            AnimatorSet animatorSet = new AnimatorSet();
            // The set's duration overrides each child's, so both axes stay in step even if their
            // own durations differed.
            animatorSet.setDuration(duration);
            animatorSet.playTogether(translationYAnimator, translationXAnimator);
            animatorSet.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /*--- 云朵动画 ---*/
    public static void setCloudAnimation(View view, int duration) {
        // Default drift of 50 pixels along X.
        setCloudAnimation(view, duration, 50);
    }


    /*--- 云朵动画 ---*/
    public static void setCloudAnimation(View view, int duration, float offset) {
        try {
            ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(view, "translationX", 0, offset);
            translationXAnimator.setDuration(duration);
            translationXAnimator.setRepeatCount(ValueAnimator.INFINITE);
            translationXAnimator.setRepeatMode(ValueAnimator.REVERSE);
            translationXAnimator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*--- 太阳 ---*/
    public static void setSunAnimation(View view) {
        setSunAnimation(view, 6500);
    }


    /*--- 太阳 ---*/
    public static void setSunAnimation(View view, int duration) {
        try {
            // Four evenly spaced keyframes: with 6500 ms the view turns to 40 degrees in about
            // 2167 ms, holds for as long, then returns; ending at 0 lets the RESTART repeat loop
            // without a jump.
            ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 40, 40, 0);
            rotationAnimator.setDuration(duration);
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnimator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /*--- 太阳 ---*/
    public static void setSunLayoutAnimation(View view) {
        setSunLayoutAnimation(view, 6500);
    }


    /*--- 太阳容器动画 ---*/
    public static void setSunLayoutAnimation(View view, int duration) {

        try {
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view,
                    "scaleY", 0.75f, 1, 1, 0.75f);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.75f, 1f, 1f, 0.75f);
            AnimatorSet animatorSet = new AnimatorSet();

            // Repeats are set on the children because the set runs them; the set's duration then
            // keeps both scales in step, from 75% to full size and back.
            scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);

            animatorSet.setDuration(duration);
            animatorSet.playTogether(scaleYAnimator, scaleXAnimator);
            animatorSet.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /*--- 签到的晃动动画 ---*/
    public static void setRotationSignIcon(View view) {
        // Only this overload checks for null; it uses a 500 ms wiggle and never stops.
        if (view != null) {
            setRotationSignIcon(view, 500, false);
        }
    }


    /*--- 签到的晃动动画 ---*/
    public static void setRotationSignIcon(View view, int duration, boolean isStop) {

        try {
            Log.d("setRotationSignIcon", "执行签到动画");
            // Built on the first call only, so that call's duration sticks. The six keyframes
            // split 500 ms into 100 ms swings between 25 and -25 degrees.
            if (objectAnimatorRotation == null) {
                objectAnimatorRotation = ObjectAnimator.ofFloat(view, "rotation", 0, 25,
                        -25, 25, -25, 0);
                objectAnimatorRotation.setDuration(duration);
                // The 3000 ms delay applies on every start, including the listener's restarts, so
                // each wiggle follows a three-second pause.
                objectAnimatorRotation.setStartDelay(3000);
            }
            // Retargeting lets the one animator move whichever view was passed last.
            objectAnimatorRotation.setTarget(view);

            // Dropping the listeners ends the restart loop; cancel runs only when the animator is
            // not running, as during its start delay.
            if (isStop) {
                objectAnimatorRotation.removeAllListeners();
                if (!objectAnimatorRotation.isRunning()) {
                    objectAnimatorRotation.cancel();
                }
            } else if (!(objectAnimatorRotation.isStarted()) && !objectAnimatorRotation.isRunning()
                    && objectAnimatorRotation != null) {

                // Clearing first keeps at most one restart listener attached across calls.
                objectAnimatorRotation.removeAllListeners();
                objectAnimatorRotation.start();
                objectAnimatorRotation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // isStop is always false on this branch, so each end schedules another
                        // delayed wiggle.
                        if (!isStop) {
                            objectAnimatorRotation.start();
                        }
                    }
                });
            }


        } catch (Exception e) {

            e.printStackTrace();
        }


    }


}
