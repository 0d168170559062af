/*
 * Touch listener for a dialog's window view. Touches inside the content area pass through
 * untouched, and touches outside it become events handed to the dialog's onTouchEvent.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {

    private final Dialog dialog;
    private final int insetLeft;
    private final int insetTop;
    private final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect padding) {
        this.dialog = dialog;
        this.insetLeft = padding.left;
        this.insetTop = padding.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        View contentView = view.findViewById(android.R.id.content);

        float x = event.getX();
        float y = event.getY();
        // The content bounds are shifted right and down by the left and top insets, with width and
        // height unchanged.
        float px = contentView.getLeft() + insetLeft;
        float py = contentView.getTop() + insetTop;
        RectF outlineRect = new RectF(px, py, px + contentView.getWidth(), py + contentView.getHeight());

        // Returning false leaves inside touches to normal view dispatch.
        if (outlineRect.contains(x, y)) {
            return false;
        }

        MotionEvent event2 = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            event2.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        // Below Android P the copy is always sent as ACTION_DOWN, overriding the ACTION_OUTSIDE
        // set above. It is placed one pixel beyond the window touch slop, up and left of the
        // origin.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            event2.setAction(MotionEvent.ACTION_DOWN);
            event2.setLocation(-touchSlop - 1, -touchSlop - 1);
        }

        view.performClick();
        return dialog.onTouchEvent(event2);

    }

}
