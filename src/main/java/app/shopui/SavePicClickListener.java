package app.shopui;

import android.view.View;

import com.dradator.shopcore.ui.SavePicDialog;

public final class SavePicClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        int requestCode = SavePicDialog.DEFAULT_CODE;
    }
}
