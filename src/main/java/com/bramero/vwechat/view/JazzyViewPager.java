/*
 * Pages move with the effect chosen in setTransitionEffect. One transformer, installed at
 * construction, reads the current effect on every frame, so a change applies from the next scroll
 * step. Each call first resets the page. Pages at or beyond one page away stay reset, and pages
 * within one page get that effect's rotation, scale, translation or alpha.
 */
package com.bramero.vwechat.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose pages move with one of several transition effects.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut,
		RotateUp, RotateDown, Accordion
	}

	private TransitionEffect effect = TransitionEffect.Standard;

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// False keeps the normal drawing order of pages.
		setPageTransformer(false, new EffectTransformer());
	}

	public void setTransitionEffect(TransitionEffect transitionEffect) {
		// Null falls back to Standard, so the switch never gets null.
		effect = transitionEffect == null ? TransitionEffect.Standard : transitionEffect;
	}

	public TransitionEffect getTransitionEffect() {
		return effect;
	}

	/** position: 0 for the page in place, -1 one page to the left, 1 one to the right. */
	private class EffectTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			int width = page.getWidth();
			int height = page.getHeight();
			// Clears what an earlier frame or effect set, so values don't carry over into this
			// one.
			reset(page);
			if (position <= -1 || position >= 1) {
				return;
			}
			float abs = Math.abs(position);
			switch (effect) {
				case Tablet:
					// The pivot is on the edge touching the other page, so the left page turns
					// about its right edge.
					page.setPivotX(position < 0 ? width : 0);
					page.setRotationY(30 * position);
					break;
				case CubeIn:
					page.setPivotX(position < 0 ? width : 0);
					page.setRotationY(-90 * position);
					break;
				case CubeOut:
					page.setPivotX(position < 0 ? width : 0);
					page.setRotationY(90 * position);
					break;
				case FlipVertical:
					// The translation cancels the pager's slide so the page stays in place. It is
					// seen until half-way: visible at 0.3, hidden at 0.6.
					page.setTranslationX(-position * width);
					page.setRotationX(180 * position);
					page.setAlpha(abs < 0.5f ? 1 : 0);
					break;
				case FlipHorizontal:
					page.setTranslationX(-position * width);
					page.setRotationY(180 * position);
					page.setAlpha(abs < 0.5f ? 1 : 0);
					break;
				case Stack:
					// Only the incoming page on the right is pinned in place. The outgoing page
					// slides away normally.
					if (position > 0) {
						page.setTranslationX(-position * width);
					}
					break;
				case ZoomIn:
					// At position ±0.5 the page is scaled to 0.75.
					page.setScaleX(1 - abs / 2);
					page.setScaleY(1 - abs / 2);
					break;
				case ZoomOut:
					page.setScaleX(1 + abs / 2);
					page.setScaleY(1 + abs / 2);
					// At ±0.5 the page is scaled to 1.25 and is half transparent.
					page.setAlpha(1 - abs);
					break;
				case RotateUp:
					page.setPivotX(width / 2f);
					page.setPivotY(0);
					// At position 1 the page is tilted −15° about its top centre.
					page.setRotation(-15 * position);
					break;
				case RotateDown:
					page.setPivotX(width / 2f);
					page.setPivotY(height);
					page.setRotation(15 * position);
					break;
				case Accordion:
					page.setPivotX(position < 0 ? 0 : width);
					// Squeezes toward the far edge. At ±0.5 the page is half its width.
					page.setScaleX(1 - abs);
					break;
				// Standard lands here and keeps the reset values, so the page just slides.
				default:
					break;
			}
		}

		private void reset(View page) {
			page.setTranslationX(0);
			page.setRotation(0);
			page.setRotationX(0);
			page.setRotationY(0);
			page.setScaleX(1);
			page.setScaleY(1);
			page.setAlpha(1);
		}
	}
}
