/*
 * A click clears the list that ConsoleLogStore.getMessages returns, then posts a MessageEvent with
 * code 8 on the default EventBus so subscribers can refresh the log.
 */
package app.shopui;

import android.view.View;

import com.dradator.shopcore.manager.ConsoleLogStore;
import com.dradator.shopcore.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public final class ClearLogClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        // 清空日志
        ConsoleLogStore logStore = ConsoleLogStore.getInstance();
        // Logs are cleared before MessageEvent 8 is handed to the bus, so handlers of that event
        // see the empty list.
        logStore.getMessages().clear();

        // 通知刷新日志
        EventBus.getDefault().post(new MessageEvent(8));
    }
}
