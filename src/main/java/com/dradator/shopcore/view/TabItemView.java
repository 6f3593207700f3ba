/*
 * Builds one tab of a tab bar from an inflated layout and paints it with the skin color held by
 * SkinManager. setData picks the title text and its visibility, colors the title and icon
 * differently for selected and unselected states, and fills the count dot and badge backgrounds
 * with the skin color. A skin color of -1 falls back to SkinManager.MAIN_COLOR each time it is
 * read. The four child views are looked up once in the constructor and kept as public fields.
 */
package com.dradator.shopcore.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.fenratia.cdfbeauty.R;
import com.dradator.shopcore.manager.SkinManager;
import com.dradator.shopcore.model.TabModel;

public final class TabItemView extends ConstraintLayout  {

    public TextView titleView;
    public ImageView iconView;
    public View countView;
    public TextView badgeView;

    public TabItemView(Context context) {
        super(context);
        inflate(context, R.layout.shop_core_v_tab_item, this);
        iconView = findViewById(R.id.vt_iv_icon);
        titleView = findViewById(R.id.vt_tv_title);
        countView = findViewById(R.id.vt_tv_count);
        badgeView = findViewById(R.id.vt_tv_badge);
    }

    /**
     * Restyles every colored part of the tab from the current skin color, then fills in the title
     * and, when present, the icon from data.
     */
    public void setData(TabModel data) {

        SkinManager skinManager = SkinManager.getInstance();

        /*. title 颜色 .*/
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_selected},
                new int[]{android.R.attr.state_selected}
        };
        // Entries pair with states by position: unselected uses the title color, selected uses the
        // main color. A colorResult of -1 means unset and falls back to MAIN_COLOR, so opaque white
        // (0xFFFFFFFF, also -1) falls back too.
        int[] colors = new int[]{
                ContextCompat.getColor(getContext(), R.color.shop_core_text_color_title),
                skinManager.colorResult == -1 ? SkinManager.MAIN_COLOR : skinManager.colorResult
        };
        // Selected tabs draw the title in the skin color, all others in the fixed title color.
        ColorStateList colorStateList = new ColorStateList(states, colors);
        titleView.setTextColor(colorStateList);
        // A string resource id wins over the plain name; with neither, the title is hidden.
        if (data.getNameId() != 0){
            titleView.setText(getResources().getText(data.getNameId()));
            titleView.setVisibility(VISIBLE);
        }else if( data.getName() != null && !data.getName().isEmpty()) {
            titleView.setText(data.getName());
            titleView.setVisibility(VISIBLE);
        }else
            titleView.setVisibility(GONE);

        /*. 红点 .*/
        {
            // The count dot gets a fresh rounded background each call, so a skin color change
            // shows up on the next setData.
            View v = countView;
            int color = (skinManager.colorResult == -1 ? SkinManager.MAIN_COLOR : skinManager.colorResult);
            float radiusDp = 8f;

            float[] radii = new float[8];
            final Context context = getContext();
            final float radiusPx;
            // Without a context the radius becomes -1 instead of a dp-scaled value.
            if (context == null) {
                radiusPx = -1f;
            } else {
                // Converts dp to pixels; 8 dp at density 3.0 gives 24 px per corner.
                radiusPx = radiusDp * context.getResources().getDisplayMetrics().density;
            }
            // GradientDrawable takes four x/y radius pairs starting top-left and going clockwise,
            // so setting all eight entries the same rounds every corner evenly.
            radii[0] = radiusPx;
            radii[1] = radiusPx;
            radii[2] = radiusPx;
            radii[3] = radiusPx;
            radii[4] = radiusPx;
            radii[5] = radiusPx;
            radii[6] = radiusPx;
            radii[7] = radiusPx;

            GradientDrawable countBackground = new GradientDrawable();
            countBackground.setCornerRadii(radii);
            countBackground.setColor(color);
            v.setBackground(countBackground);
        }

        /*. 角标 .*/
        GradientDrawable badgeBackground = (GradientDrawable) badgeView.getBackground();
        int color = skinManager.colorResult == -1 ? SkinManager.MAIN_COLOR : skinManager.colorResult;
        badgeBackground.setColor(color);
        badgeView.setBackground(badgeBackground);

        /*. ICON .*/
        if (data.getIcon() > 0) {
            StateListDrawable drawable = new StateListDrawable();
            {//选中状态-图标
                int[] state = {android.R.attr.state_selected};
                int iconRes = data.getIcon();
                int tint = skinManager.colorResult == -1 ? SkinManager.MAIN_COLOR : skinManager.colorResult;
                // mutate() gives this copy its own state, so tinting it does not recolor the
                // unselected copy or other users of the same resource.
                final Drawable d = ContextCompat.getDrawable(getContext(), iconRes).mutate();
                d.setTint(tint);
                drawable.addState(state, d);
            }
            {//非选中状态-图标
                // An empty state set matches any state, so it is added after the selected entry;
                // StateListDrawable uses the first entry that matches.
                int[] state = new int[0];
                int iconRes = data.getIcon();
                int tint = ContextCompat.getColor(getContext(), R.color.shop_core_text_color_title);
                final Drawable d = ContextCompat.getDrawable(getContext(), iconRes).mutate();
                d.setTint(tint);
                drawable.addState(state, d);
            }
            iconView.setImageDrawable(drawable);
        }

    }
}
