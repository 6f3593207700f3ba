/*
 * Title bar listener that maps CommonTitleBar action codes to navigation for one CordovaFragment.
 * Actions 1 and 2 go back in the WebView history, or send a back press to the activity when there
 * is no history. Action 4 returns to the home screen, and action 10 finishes the activity. Any
 * other action code is ignored.
 */
package app.shopui;

import android.content.Intent;
import android.view.View;

import com.dradator.shopcore.manager.ShopSdk;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.open.api.SQShopApi;
import com.dradator.shopcore.ui.CordovaFragment;
import com.dradator.shopcore.ui.TabActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public final class TitleBarClickListener implements CommonTitleBar.OnTitleBarListener {
    public final CordovaFragment fragment;

    //创建类实例
    public TitleBarClickListener(CordovaFragment fragment) {
        this.fragment = fragment;
    }

    //标题点击事件
    @Override
    public final void onClicked(View v, int action, String tag) {
        switch (action) {
            // Case 2 has no break, so it falls through and behaves exactly like case 1.
            case 2: {
                //单击返回键
            }
            case 1: {
                if (fragment.webView != null && fragment.webView.canGoBack()) {
                    fragment.webView.backHistory();
                } else {
                    //结束当前窗口
                    fragment.getActivity().onBackPressed();
                }
                break;
            }
            // How home is reached depends on AppConfig.IS_SDK: a value of 1 means SDK mode, and
            // every other value takes the default branch.
            case 4: {
                //跳转到首页
                switch (AppConfig.IS_SDK) {
                    case 1:
                        // In SDK mode, a home listener registered with ShopSdk takes over. When
                        // none is set, TabActivity is opened with the "Home" tag.
                        SQShopApi.IPageLoadListener pageLoadListener = ShopSdk.Companion.getHomeListener();
                        if (pageLoadListener != null) {
                            pageLoadListener.onLoad(fragment.getActivity());
                        } else {
                            // CLEAR_TOP pops the activities above an existing TabActivity in this
                            // task, and the "TAG_KEY" extra selects the tab.
                            Intent intent = new Intent(fragment.getActivity(), TabActivity.class);
                            intent.putExtra("TAG_KEY", "Home");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 让父Activity清除所有 Activity
                            fragment.getActivity().startActivity(intent);
                        }
                        break;
                    default:
                        Intent intent = new Intent(fragment.getActivity(), TabActivity.class);
                        // Outside SDK mode the whole task is cleared, so TabActivity becomes its
                        // only activity; CLEAR_TASK takes effect only with NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);// 让父Activity清除所有 Activity, 并清空任务栈
                        fragment.getActivity().startActivity(intent);
                        break;
                }
                break;
            }
            // Close finishes the activity directly, unlike action 1, which goes back in the
            // WebView history first.
            case 10: {
                //单击关闭按钮
                fragment.getActivity().finish();
                break;
            }
        }
    }
}
