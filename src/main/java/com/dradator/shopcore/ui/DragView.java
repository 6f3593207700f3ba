/*
 * Makes a text view that the user can drag around inside its parent while it still works as a
 * clickable button. onTouchEvent records the raw screen point on down and starts moving the view
 * only once the finger has gone past the paging touch slop from that point. Each new position is
 * clamped to the parent's bounds, and the dragging flag decides whether the touch is consumed as a
 * drag or handed to normal click handling.
 */
package com.dradator.shopcore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

public class DragView extends AppCompatTextView {

    public int lastRawX;
    public int lastRawY;

    public int downRawX;
    public int downRawY;

    public int parentHeight;
    public int parentWidth;
    /**
     * Set on each move and read on up; while true the event is consumed, so releasing after a drag
     * does not fire a click.
     */
    public boolean dragging;  // 是否在拖动中

    public int touchSlop;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledPagingTouchSlop();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                dragging = false;
                // Stops the parent from intercepting the following move events, so a scrolling
                // container cannot take the gesture away.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastRawX = downRawX = x;
                lastRawY = downRawY = y;
                ViewGroup viewGroup = (ViewGroup) this.getParent();
                if (getParent() != null) {
                    // Parent size is captured once per gesture; if either side is zero, the move
                    // handling below never moves the view.
                    parentHeight = viewGroup.getHeight();
                    parentWidth = viewGroup.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (parentHeight > 0 && parentWidth > 0) {
                    int distanceX = x - downRawX;
                    int distanceY = y - downRawY;
                    // Distance is measured from the down point, e.g. down at (100,100) and the
                    // finger at (120,110) gives sqrt(400+100)=22, which starts a drag only if the
                    // slop is below 22.
                    int movedDistance = (int) Math.sqrt(distanceY * distanceY + distanceX * distanceX);
                    if (movedDistance != 0 && movedDistance > touchSlop) {
                        dragging = true;
                        //移动距离=x-lastX
                        int dx = x - lastRawX;
                        int dy = y - lastRawY;
                        float newX = getX() + dx;
                        float newY = getY() + dy;
                        //左边界判断
                        if (newX < 0) {
                            newX = 0;
                        }
                        //右边界判断(父类宽度减去自身宽度)
                        else if (newX > parentWidth - getWidth()) {
                            newX = parentWidth - getWidth();
                        }
                        //上边界判断
                        if (newY < 0) {
                            newY = 0;
                        }
                        //下边界判断
                        else if ((newY + getHeight()) > parentHeight) {
                            newY = parentHeight - getHeight();
                        }
                        setX(newX);
                        setY(newY);
                        //记录最后一次触发的坐标
                        lastRawX = x;
                        lastRawY = y;
                    } else {
                        dragging = false;
                    }
                } else {
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_UP:

                if (dragging) {
                    // Pressed state is cleared here because the super call, which would otherwise
                    // clear it, is skipped while dragging.
                    setPressed(false);
                }

                break;
        }
        // A true dragging flag consumes the event; otherwise the base view handles it, which is
        // where clicks are performed.
        return dragging || super.onTouchEvent(event);
    }

}
