/*
 * ViewGroup that places children left to right and starts a new row when the next child would pass
 * the right edge. onMeasure works out the rows to size the layout, and onLayout walks the children
 * again with the same break rule to place them, so the two must stay in step. Margins count as
 * part of each child's size; the LayoutParams overrides give every child MarginLayoutParams.
 */
package com.lanrerix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 View 从左到右排列，一行放不下时换行。支持子 View 的 margin。
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit every child stays on one row.
		int maxLineWidth = MeasureSpec.UNSPECIFIED == widthMode ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
						- getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int contentWidth = 0;
		int contentHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (GONE == child.getVisibility()) {
				continue;
			}
			// Each child is measured against the whole width, not what is left on the row.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// lineWidth > 0 keeps a child wider than the row from leaving an empty row before it.
			// E.g. max 300, widths 120, 120, 120 and heights 40, 50, 30: the third wraps, giving
			// content width 240 and height 50 + 30 = 80.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				// 换行
				contentWidth = Math.max(contentWidth, lineWidth);
				contentHeight += lineHeight;
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
		}
		contentWidth = Math.max(contentWidth, lineWidth);
		contentHeight += lineHeight;

		int width = Math.max(contentWidth + getPaddingLeft() + getPaddingRight(),
				getSuggestedMinimumWidth());
		int height = Math.max(contentHeight + getPaddingTop() + getPaddingBottom(),
				getSuggestedMinimumHeight());
		// resolveSize caps the wanted size at an AT_MOST limit and takes an EXACTLY size as given.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (GONE == child.getVisibility()) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same test as onMeasure: x past the left padding means the row already holds a child.
			if (x > getPaddingLeft() && x + childWidth > maxRight) {
				// 换行
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(),
					top + child.getMeasuredHeight());
			x += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Returning false for plain LayoutParams makes the ViewGroup convert them through
		// generateLayoutParams(p) when a child is added.
		return p instanceof MarginLayoutParams;
	}
}
