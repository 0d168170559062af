/*
 * Keeps the middle of three children centred in the row when the side children leave room, and
 * otherwise pins it next to a side child. Children 0, 1 and 2 act as left, centre and right, and
 * onFinishInflate fixes the left and right children to the parent's edges and centres all three
 * vertically. After each measure, onMeasure narrows the centre child to the space between the
 * sides when the three do not fit. After each layout, onLayout compares laid-out widths with half
 * the layout width and switches the centre child's RelativeLayout rules. positionMode records the
 * last rules applied, so each make method changes layout params only on a switch, and the change
 * takes effect in the next layout pass.
 */
package com.valsaren.components.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CenteringLayout extends RelativeLayout {
    private static final boolean DEBUG = false;

	public enum  CenterViewPositionMode {
		ALIGN_LEFT,
		ALIGN_RIGHT,
		ALIGN_CENTER,
        ALIGN_BOTH
	}

	/**
	 * Null until the first rule change, so the first call to any make method always applies its
	 * rules.
	 */
	private CenterViewPositionMode positionMode;

	public CenteringLayout(Context context) {
		super(context);
	}

	public CenteringLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenteringLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CenteringLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private boolean enoughSpaceForCenter(View centreView, View leftView, View rightView) {
		// Both margins of each child are added, because the measured widths below do not include
		// them.
		int leftMargin = ((LayoutParams) leftView.getLayoutParams()).leftMargin + ((LayoutParams) leftView.getLayoutParams()).rightMargin;
		int centerMargin = ((LayoutParams) centreView.getLayoutParams()).leftMargin + ((LayoutParams) centreView.getLayoutParams()).rightMargin;
		int rightMargin = ((LayoutParams) rightView.getLayoutParams()).leftMargin + ((LayoutParams) rightView.getLayoutParams()).rightMargin;

		// The test is strictly less than: widths 100, 150 and 100 plus 20 of margins and 20 of
		// padding make 390, which fits a 400 px layout but not a 390 px one.
		return leftView.getMeasuredWidth() + rightView.getMeasuredWidth() + centreView.getMeasuredWidth() + leftMargin + rightMargin +
				centerMargin + getPaddingRight() + getPaddingLeft() < getMeasuredWidth();
	}

	private void makeAlignCenter(View centerView) {
		if (positionMode != CenterViewPositionMode.ALIGN_CENTER) {
			LayoutParams lp = (LayoutParams) centerView.getLayoutParams();
			// Removes both side rules so only CENTER_HORIZONTAL places the centre child.
			lp.addRule(CENTER_HORIZONTAL);
			lp.removeRule(RelativeLayout.LEFT_OF);
			lp.removeRule(RelativeLayout.RIGHT_OF);
			centerView.setLayoutParams(lp);
			positionMode = CenterViewPositionMode.ALIGN_CENTER;
		}
	}

	private void makeAlignLeft(View centerView, View leftView) {
		if (positionMode != CenterViewPositionMode.ALIGN_LEFT) {
			LayoutParams lp = (LayoutParams) centerView.getLayoutParams();
			// Puts the centre child's right edge against the given view's left edge; onLayout
			// passes the right child here.
			lp.addRule(RelativeLayout.LEFT_OF, leftView.getId());
			lp.removeRule(RelativeLayout.RIGHT_OF);
			lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
			centerView.setLayoutParams(lp);
			positionMode = CenterViewPositionMode.ALIGN_LEFT;
		}
	}

	private void makeAlignRight(View centerView, View rightView) {
		if (positionMode != CenterViewPositionMode.ALIGN_RIGHT) {
			LayoutParams lp = (LayoutParams) centerView.getLayoutParams();
			// Starts the centre child at the given view's right edge; onLayout passes the left
			// child, so the name refers to the side the centre child sits on.
			lp.addRule(RelativeLayout.RIGHT_OF, rightView.getId());
			lp.removeRule(RelativeLayout.LEFT_OF);
			lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
			centerView.setLayoutParams(lp);
			positionMode = CenterViewPositionMode.ALIGN_RIGHT;
		}
	}

	private void setCenterChildSize(View centerView, View leftView, View rightView) {
		// The space left after the side widths and padding, without margins: a 400 px layout with
		// sides of 120 and 100 and 10 px padding on each side gives 160.
		int max = getMeasuredWidth() - leftView.getMeasuredWidth() - rightView.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int centreWidthMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
		// AT_MOST keeps the height from growing past its last measured value.
		int centreHeightMeasureSpec = MeasureSpec.makeMeasureSpec(centerView.getMeasuredHeight(), MeasureSpec.AT_MOST);
		centerView.measure(centreWidthMeasureSpec, centreHeightMeasureSpec);
		// ALIGN_BOTH makes onLayout pin the centre child after the left child; an existing
		// ALIGN_RIGHT is kept because those rules are already in place.
		if (positionMode != CenterViewPositionMode.ALIGN_RIGHT)
			positionMode = CenterViewPositionMode.ALIGN_BOTH;
	}

	// the centre view goes left of the right view when the right part reaches past the middle of the layout
	private boolean shouldBeLeftOf(View centreView, View rightView) {
		int layoutMargin = ((LayoutParams) rightView.getLayoutParams()).leftMargin + ((LayoutParams) rightView.getLayoutParams()).rightMargin +
                ((LayoutParams) centreView.getLayoutParams()).rightMargin;
		// Uses laid-out widths and integer halves: with right 150, centre 101 (half 50), no
		// margins or padding and a 400 px layout, 200 is not over 200, so this returns false.
		return rightView.getWidth() + centreView.getWidth()/2 + layoutMargin + getPaddingRight() > getWidth()/2;
	}

	// the centre view goes right of the left view when the left part reaches past the middle of the layout
	private boolean shouldBeRightOf(View centreView, View leftView) {
		int layoutMargin = ((LayoutParams) leftView.getLayoutParams()).leftMargin + ((LayoutParams) leftView.getLayoutParams()).rightMargin +
                ((LayoutParams) centreView.getLayoutParams()).leftMargin;

		// With left 160 and centre 100 in a 400 px layout with no margins or padding, 160 + 50 =
		// 210 is over 200, so the centre child is pinned after the left one.
		return leftView.getWidth() + centreView.getWidth()/2 + layoutMargin + getPaddingLeft() > getWidth()/2;
	}

	// align to the center when left and right part widths are less than their start to the center of the whole layout
	private boolean shouldHaveAlignCenter(View centreView, View leftView, View rightView) {
		int leftMargin = ((LayoutParams) leftView.getLayoutParams()).leftMargin + ((LayoutParams) leftView.getLayoutParams()).rightMargin
                + ((LayoutParams) centreView.getLayoutParams()).leftMargin;
		int rightMargin = ((LayoutParams) rightView.getLayoutParams()).leftMargin + ((LayoutParams) rightView.getLayoutParams()).rightMargin
                + ((LayoutParams) centreView.getLayoutParams()).rightMargin;

		// Both sides must be strictly under half; when neither this nor the earlier tests match,
		// onLayout keeps the current rules.
		return rightView.getWidth() + centreView.getWidth()/2 + rightMargin + getPaddingRight() < getWidth()/2 &&
				leftView.getWidth() + centreView.getWidth()/2 + leftMargin + getPaddingLeft() < getWidth()/2;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (getChildCount() != 3)
			throw new IllegalStateException("DraggedPanelLayout must have 3 children!");

		View leftView = getChildAt(0);
		View centreView = getChildAt(1);
		View rightView = getChildAt(2);

		LayoutParams rightlp = (LayoutParams) rightView.getLayoutParams();

		// Set once here; onLayout later changes only the centre child's horizontal rules.
		rightlp.addRule(CENTER_VERTICAL);

        rightlp.addRule(ALIGN_PARENT_RIGHT);

		LayoutParams leftlp = (LayoutParams) leftView.getLayoutParams();

		leftlp.addRule(ALIGN_PARENT_LEFT);
		leftlp.addRule(CENTER_VERTICAL);

		LayoutParams centerlp = (LayoutParams) centreView.getLayoutParams();
		centerlp.addRule(CENTER_VERTICAL);

		centreView.setLayoutParams(centerlp);
		leftView.setLayoutParams(leftlp);
		rightView.setLayoutParams(rightlp);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Rules are chosen after the super layout so that the getWidth values of this pass are
		// compared.
		super.onLayout(changed,left,top,right,bottom);

		if (getChildCount() != 3)
			throw new IllegalStateException("CenteringLayout must have 3 children!");

		// The checks below run in order: a narrowed centre child, or too little room, pins it
		// after the left child before the half-width tests run, and the right-side test is reached
		// only when the left part stays short of the middle.
		View leftView = getChildAt(0);
		View centreView = getChildAt(1);
		View rightView = getChildAt(2);

		// set Centre View position

		if (positionMode == CenterViewPositionMode.ALIGN_BOTH || !enoughSpaceForCenter(centreView, leftView, rightView))
			makeAlignRight(centreView, leftView);
		else if (shouldBeRightOf(centreView, leftView))
			makeAlignRight(centreView, leftView);
		else if (shouldBeLeftOf(centreView, rightView))
			makeAlignLeft(centreView, rightView);
		else if (shouldHaveAlignCenter(centreView, leftView, rightView))
			makeAlignCenter(centreView);
	}

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures all children first so their measured widths can be compared.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (getChildCount() != 3)
			throw new IllegalStateException("CenteringLayout must have 3 children!");

		View leftView = getChildAt(0);
		View centreView = getChildAt(1);
		View rightView = getChildAt(2);

		// after we calculate the sizes, we can then measure the view so that its content know how big it can be.
		if (!enoughSpaceForCenter(centreView, leftView, rightView))
			setCenterChildSize(centreView, leftView, rightView);
	}
}
