/*
 * Static helpers that build an animation and start it on the given view at once, plus one factory
 * that returns a layout animation for a caller to attach. addAnimation uses nineoldandroids
 * property animators, which change the view's real scaleX and scaleY. The other start methods use
 * classic view animations, which only change how the view is drawn and leave its layout position
 * and size unchanged. The class keeps no state, so the methods can be called in any order.
 */
package com.gu.appapplication.controller;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationController {


	/**
	 * Grows the view from 20% to full size on both axes through nine keyframes over 150 ms, so
	 * each of the 8 steps lasts 150 / 8 = 18.75 ms. Because the properties are set for real, the
	 * view is left at scale 1.0 afterwards.
	 */
	public static void addAnimation(View v){
		float[] values = new float[] {0.2f, 0.3f, 0.4f,
                0.5f, 0.6f, 0.7f,
                0.8f, 0.9f, 1.0f };

        AnimatorSet set = new AnimatorSet();

        set.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", values),
                ObjectAnimator.ofFloat(v, "scaleY", values)
        );
        set.setDuration(150);
        set.start();
	}
	
	public static void addScaleAnimation(View view) {
		//缩放动画，float参数分别是相对X轴从0.2f-1.0f(100%)，相对Y轴从0.2f到1.0f，中心点坐标（0.5f,0.5f）
		Animation anim = new ScaleAnimation(0.2f,1.0f,0.2f,
				1.0f,Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		//动画执行时间150毫秒
		anim.setDuration(150);
		view.startAnimation(anim);
	}

	/**
	 * Same grow-from-centre effect as the overload above, but the caller picks the duration in
	 * milliseconds.
	 */
	public static void addScaleAnimation(View view, long duration) {
		Animation anim = new ScaleAnimation(0.2f,1.0f,0.2f,
				1.0f,Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(duration);
		view.startAnimation(anim);
	}

	public static void addScaleAnimationFromBigToSmall(View view) {
		//缩放动画，float参数分别是相对X轴从4.0f-1.0f(100%)，相对Y轴从4.0f到1.0f，中心点坐标（0.5f,0.5f）
		Animation anim = new ScaleAnimation(4.0f,1.0f,4.0f,
				1.0f,Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		//动画执行时间1秒
		anim.setDuration(1000);
		view.startAnimation(anim);
	}

	/**
	 * Shrinks, fades and moves the view together for 500 ms. The offsets are deltas: moving from
	 * (100, 200) to (40, 50) translates by (-60, -150).
	 */
	public static void addMoveAnimation(View view, int x1, int y1, int x2, int y2) {
		// Passing false lets each child keep its own interpolator instead of sharing the set's
		// interpolator.
		AnimationSet animationSet = new AnimationSet(false);
		Animation move = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, x2 - x1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, y2 - y1);
		move.setDuration(500);
		// The pivot is at (0, 0) relative to the view, so it shrinks to 40% toward its top-left
		// corner rather than its centre.
		Animation scale = new ScaleAnimation(1.0f,0.4f,1.0f,
				0.4f,Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		scale.setDuration(500);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(500);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scale);
		animationSet.addAnimation(move);
		// Keeps the end state (moved, shrunk, fully transparent) drawn after the animation
		// finishes; without it the view would reappear in its original spot.
		animationSet.setFillAfter(true);
		view.startAnimation(animationSet);
	}

	public static void addMoveAnimation(View view) {
		// Starts one full view width to the right of its place and slides back into position over
		// 500 ms.
		Animation move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		move.setDuration(500);
		view.startAnimation(move);
	}

	public static void addMoveUpAnimation(View view) {
		// Starts three view heights below its place and slides up into position.
		Animation move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 3, Animation.RELATIVE_TO_SELF, 0);
		move.setDuration(500);
		view.startAnimation(move);
	}

	public static void addRecyclerViewBottomMoveUpAnimation(View view) {
		// Starts one view height below its place and slides up over 400 ms, so it is shorter in
		// both distance and time than addMoveUpAnimation.
		Animation move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		move.setDuration(400);
		view.startAnimation(move);
	}

	/**
	 * Slides the view out to the left by its own width. No fill-after is set, so the view is drawn
	 * back in place when the animation ends; the listener lets the caller hide or remove it at
	 * that point.
	 */
	public static void addMoveLeftAnimation(View view, Animation.AnimationListener listener) {
		Animation move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		move.setDuration(500);
		move.setAnimationListener(listener);
		view.startAnimation(move);
	}

	/**
	 * Builds a new controller on every call. Each child fades in from 0 to 1 while sliding in from
	 * one width to the left, both over 300 ms.
	 */
	public static LayoutAnimationController getAnimationController(){
		Log.e("tag", "新建LayoutAnimationController！！！！");
		int duration=300;
		// Passing true makes both children share the set's interpolator.
		AnimationSet set=new AnimationSet(true);
		Animation animation=new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);
		animation=new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);
		// A delay of 0.3 staggers the children: each starts 0.3 × 300 = 90 ms after the one before
		// it.
		LayoutAnimationController controller=new LayoutAnimationController(set, 0.3f);
		// ORDER_NORMAL runs the children in their layout order, first child first.
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}
}
