/*
 * Static helpers for view animations: rotating a group of child buttons in or out around its
 * bottom-center pivot, and sliding views along X or Y with ObjectAnimator, with dp offsets turned
 * into pixels through PixelUtil. The rotate pair toggles the children's visibility, focus and
 * clickability: children are shown before rotating in and hidden only after rotating out ends.
 * Each translate helper sets the shared static isShow to true or false depending on the method, so
 * views animated through this class share that one flag.
 */
package cn.teltevex.afframework.component.widget;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import cn.teltevex.aflibraries.utils.PixelUtil;

/**
 * @describe 平移动画（侧边栏动画）
 */

public class MyAnimation {
	/**
	 * 平移动画
	 */
	public static boolean isShow = false;
	/**
	 * 平移动画
	 */
	public static boolean isShow2 = false;

	/**
	 * 旋转动画（显示子层按钮）
	 * 执行时需要禁止用户点击因为没有ID所以最好在之间加for循环来判断是否禁用
	 *
	 * @param viewGroup  子层按钮
	 * @param time       执行时间
	 * @param startTimes 在此时间后执行
	 */
	public static void startAnimationIN(final ViewGroup viewGroup, int time, int startTimes) {
		// Children are enabled before the animation starts so they stay visible while the group
		// rotates in.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			viewGroup.getChildAt(i).setVisibility(View.VISIBLE);
			viewGroup.getChildAt(i).setFocusable(true);
			viewGroup.getChildAt(i).setClickable(true);
		}
		// Pivot at half the width and the full height is the bottom-center; the group swings from
		// -180 degrees back to 0.
		RotateAnimation animation = new RotateAnimation
				(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 1.0f);
		// fillAfter keeps the last frame on screen after the end; a view Animation changes only
		// drawing, not the layout position or touch area.
		animation.setFillAfter(true);
		// startTimes is a delay in milliseconds before the rotation, and time is its length in
		// milliseconds.
		animation.setStartOffset(startTimes);
		animation.setDuration(time);
		viewGroup.startAnimation(animation);
	}

	/**
	 * 旋转动画（隐藏子层按钮）
	 * 执行时需要禁止用户点击因为没有ID所以最好在之间加for循环来判断是否禁用
	 *
	 * @param viewGroup  子层按钮
	 * @param time       执行时间
	 * @param startTimes 在此时间后执行
	 */
	public static void startAnimationOUT(final ViewGroup viewGroup, int time, int startTimes) {
		RotateAnimation animation = new RotateAnimation
				(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 1.0f);
		animation.setFillAfter(true);
		animation.setDuration(time);
		animation.setStartOffset(startTimes);
		// The children are hidden only in onAnimationEnd, so they stay visible while the group
		// rotates out.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				for (int i = 0; i < viewGroup.getChildCount(); i++) {
					// GONE also takes the children out of layout, unlike INVISIBLE.
					viewGroup.getChildAt(i).setVisibility(View.GONE);
					viewGroup.getChildAt(i).setFocusable(false);
					viewGroup.getChildAt(i).setClickable(false);
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		viewGroup.startAnimation(animation);
	}


	/**
	 * @param view         对象
	 * @param behaviour    方向（"x"、"y"或属性名）
	 * @param offsetDip    移动偏移距离（dp）
	 * @param duration     毫秒
	 * @describe 平移动画
	 */
	public static void startTranslate(View view, String behaviour, int offsetDip, int duration) {
		String propertyName = behaviour;
		// "x" or "y" in any case maps to translationX or translationY, and any other string is
		// used unchanged as the property name, for example "alpha".
		if (behaviour.toLowerCase().equals("x"))
			propertyName = "translationX";
		else if (behaviour.toLowerCase().equals("y")) propertyName = "translationY";
		// A single-value ofFloat animates from the current value to an absolute target, so
		// offsetDip 100 ends 100 dp from the layout position, and calling it twice with 100 moves
		// no further.
		ObjectAnimator
				.ofFloat(view, propertyName, PixelUtil.dip2px(view.getContext(), offsetDip))
				.setDuration(duration)
				.start();
		// Set to true whatever the direction or property.
		isShow = true;
	}

	/**
	 * 界面出现平移动画
	 * 设置X轴平移距离
	 * 平移距离为负数向左移动，正数向右移动，
	 * 设置平移时间
	 *
	 * @param view     对象
	 * @param offSetDp 移动偏移dp
	 *                 负数向左移动
	 *                 正数向右移动
	 * @param duration ms
	 */

	public static void startTranslateAniIn(View view, int offSetDp, int duration) {
		// Animates from the current translationX to offSetDp converted to pixels; a negative value
		// ends left of the layout position, a positive one to the right.
		ObjectAnimator animator
				= ObjectAnimator.ofFloat
				(view, "translationX",
						PixelUtil.dip2px(view.getContext(), offSetDp));
		animator.setDuration(duration);
		animator.start();
		isShow = true;
	}

	/**
	 * 界面消失平移动画
	 * 设置X轴平移距离
	 * 平移距离为负数向左移动，正数向右移动，
	 * 设置平移时间
	 *
	 * @param view     对象
	 * @param offSetDp 正数向右移动
	 *                 负数向左移动
	 * @param duration ms
	 */
	public static void startTranslateAniOut(View view, int offSetDp, int duration) {
		ObjectAnimator animator
				= ObjectAnimator.ofFloat
				(view, "translationX",
						PixelUtil.dip2px(view.getContext(), offSetDp));
		animator.setDuration(duration);
		animator.start();
		// Differs from startTranslateAniIn only in clearing isShow rather than setting it.
		isShow = false;
	}

	/**
	 * Y轴平移动画
	 */
	public static void startTranslateYAniIn(View view) {
		// translationY：y轴平移
		ObjectAnimator animator
				= ObjectAnimator.ofFloat
				(view, "translationY",
						0);
		animator.setDuration(500);
		animator.start();
		isShow = true;
	}

	public static void startTranslateYAniOut(View view) {
		// Moves the view to 800 dp above its layout position over 500 ms, and startTranslateYAniIn
		// undoes this.
		ObjectAnimator animator
				= ObjectAnimator.ofFloat
				(view, "translationY",
						PixelUtil.dip2px(view.getContext(), -800));
		animator.setDuration(500);
		animator.start();
		isShow = false;
	}
}
