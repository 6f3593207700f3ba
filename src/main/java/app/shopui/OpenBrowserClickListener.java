/*
 * Dialog button listener that opens url in an external app through an ACTION_VIEW intent wrapped
 * in a chooser. The chooser title is taken from the TabActivity's strings. If no installed app
 * resolves the intent, a short toast with the download-browser string is shown instead.
 */
package app.shopui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.fenratia.cdfbeauty.R;
import com.dradator.shopcore.ui.TabActivity;

public final class OpenBrowserClickListener implements DialogInterface.OnClickListener {

    public final Context context;

    public final TabActivity activity;

    public final String url;

    public OpenBrowserClickListener(TabActivity activity, String url, Context context) {
        this.activity = activity;
        this.url = url;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(this.url));
        // The check uses context's package manager. Skipping it, startActivity would throw
        // ActivityNotFoundException when no app handles the url.
        if (intent.resolveActivity(this.context.getPackageManager()) != null) {
            intent.resolveActivity(this.activity.getPackageManager());
            this.context.startActivity(Intent.createChooser(intent, activity.getString(R.string.shop_core_select_browser)));
        } else {
            // The application context is used so the toast does not hold on to the activity or
            // dialog context.
            Toast.makeText(this.context.getApplicationContext(), R.string.shop_core_download_browser, Toast.LENGTH_SHORT).show();
        }
    }
}
