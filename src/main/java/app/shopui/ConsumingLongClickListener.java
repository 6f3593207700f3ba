/*
 * Long-click listener whose onLongClick always returns true, so every long click is consumed.
 */
package app.shopui;

import android.view.View;

//使长点击被消耗掉
public final class ConsumingLongClickListener implements View.OnLongClickListener {

    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}
