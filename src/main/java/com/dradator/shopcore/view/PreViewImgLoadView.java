/*
 * Custom layout that adds one inflated loading view filling the whole layout, with an error panel
 * inside it that starts hidden on a partly transparent background; both views are public fields
 * for other code to show or hide.
 */
package com.dradator.shopcore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenratia.cdfbeauty.R;

/**
 * Description:加载大图进度条和错误提示试图
 */

public class PreViewImgLoadView extends LinearLayout {

    public View loadingView;
    public RelativeLayout errorView;

    public PreViewImgLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = LayoutInflater.from(context).inflate(R.layout.shop_core_layout_preview_loading_view, null);
        errorView = loadingView.findViewById(R.id.rela_preViewLoadErrorView);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(loadingView, layoutParams);
        // Only the loading view shows at first; the error panel stays hidden until other code
        // changes its visibility.
        errorView.setVisibility(GONE);
        // Alpha 180 of 255 leaves the error panel's background about 70 percent opaque.
        errorView.getBackground().setAlpha(180);
    }

}
