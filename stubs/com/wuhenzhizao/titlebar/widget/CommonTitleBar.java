// Stand-in for the outside title bar library (com.wuhenzhizao titlebar, CommonTitleBar), which no Maven
// registry serves: a small working title bar with only the members the app calls.
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar with a back button (action 2), a close button beside it (action 10), a centred title and
 * an optional right image button (action 4); clicks go to the listener.
 */
public class CommonTitleBar extends RelativeLayout implements View.OnClickListener {

    /** Receives the title bar's clicks with the action of the clicked view. */
    public interface OnTitleBarListener {
        void onClicked(View v, int action, String extra);
    }

    private final ImageButton leftView;
    private final ImageButton secondLeftView;
    private final TextView centerTextView;
    private final ImageButton rightView;
    private int rightImageResource;
    private OnTitleBarListener listener;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        // Only RelativeLayout reads attrs here, so title bar attributes set in layout XML, such as
        // the title text or button types, are ignored, while the library applies them when it
        // builds the bar.
        super(context, attrs);
        leftView = addButton(androidx.appcompat.R.drawable.abc_ic_ab_back_material, ALIGN_PARENT_START, 0);
        secondLeftView = addButton(androidx.appcompat.R.drawable.abc_ic_clear_material, END_OF, leftView.getId());
        secondLeftView.setVisibility(INVISIBLE);
        rightView = addButton(0, ALIGN_PARENT_END, 0);
        rightView.setVisibility(GONE);
        centerTextView = new TextView(context);
        centerTextView.setSingleLine(true);
        centerTextView.setTextSize(17);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(centerTextView, lp);
    }

    private ImageButton addButton(int icon, int rule, int anchor) {
        ImageButton button = new ImageButton(getContext());
        button.setId(View.generateViewId());
        button.setBackground(null);
        if (icon != 0) button.setImageResource(icon);
        button.setOnClickListener(this);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        if (anchor != 0) lp.addRule(rule, anchor); else lp.addRule(rule);
        addView(button, lp);
        return button;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) return;
        int action = v == leftView ? 2 : v == secondLeftView ? 10 : 4;
        listener.onClicked(v, action, null);
    }

    public void setListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getSecondLeftView() {
        return secondLeftView;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public int getRightImageResource() {
        return rightImageResource;
    }

    /** Shows the right image button with the given drawable. */
    public void setRightImageResource(int resId) {
        rightImageResource = resId;
        rightView.setImageResource(resId);
        rightView.setVisibility(VISIBLE);
    }
}
