/*
 * Full-screen dialog fragment that pages through a list of image URLs, configured by a
 * GalleryBuilder passed as a serializable argument. onCreate takes the builder out of the
 * arguments, onCreateView inflates the pager, counter and close button, and onViewCreated wires
 * the adapter, starting page and PageIndicatorListener. That listener writes currentIndex and the
 * counter text back into this fragment's public fields. The close button dismisses through
 * DismissClickListener, and the adapter receives closeListener, which dismisses allowing state
 * loss.
 */
package com.dradator.shopcore.view;

import android.animation.Animator;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import console.ImagePreviewAdapter;

import com.fenratia.cdfbeauty.R;
import com.dradator.shopcore.model.VideoEntity;
import com.dradator.shopcore.utils.PageChangeCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片/视频预览弹窗，支持点击图片关闭
 */
public final class VideoAndPicsDialog extends DialogFragment {

    /**
     * Null when the arguments lacked the builder; onViewCreated checks it before any pager setup.
     */
    public GalleryBuilder galleryBuilder;
    public ViewPager viewPager;
    public ImagePreviewAdapter adapter = null;
    public TextView indicatorView;
    public PicsClickListener closeListener = new PicsClickListener();
    /**
     * Index of the visible page; starts from the builder and is updated by PageIndicatorListener
     * on each selection.
     */
    public int currentIndex;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.ShopCore_PRODUCT_PIC);
        // getArguments() must be non-null here, so the fragment has to be created with arguments;
        // the builder is then removed, so a recreated fragment finds none and leaves the pager
        // empty.
        galleryBuilder = (GalleryBuilder) getArguments().getSerializable("extra_gallery_pic_builder");
        if (galleryBuilder != null) {
            getArguments().remove("extra_gallery_pic_builder");
        }
    }

    @Nullable
    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.CENTER);
        // Window.requestFeature throws once content has been added, so it runs here while the
        // dialog is still being built.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_core_fragment_image_video_preview, container);
        viewPager = view.findViewById(R.id.vp_image_preview);
        indicatorView = view.findViewById(R.id.tv_image_preview_indicator);
        view.findViewById(R.id.iv_prod_detail_close).setOnClickListener(new DismissClickListener(this));
        return view;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a builder no adapter, counter text or page listener is set up.
        if (null == galleryBuilder) {
            return;
        }
        indicatorView.getPaint().setFakeBoldText(true);
        currentIndex = galleryBuilder.curIndex;//current index
        adapter = new ImagePreviewAdapter(getActivity(), galleryBuilder.urls, closeListener);
        viewPager.setAdapter(adapter);
        // The starting page is set before the page listener is added, so this jump fires no
        // callback and the counter is filled in by hand below instead.
        viewPager.setCurrentItem(galleryBuilder.curIndex);
        // Keeps every page alive so swiping back does not rebuild them; an empty list gives 0,
        // which ViewPager raises to its minimum of 1.
        viewPager.setOffscreenPageLimit(galleryBuilder.urls.size());
        viewPager.addOnPageChangeListener(new PageIndicatorListener(this));
        // The counter is one-based: curIndex 0 with four URLs shows 1/4.
        indicatorView.setText(String.format("%d/%d", currentIndex + 1, adapter.getCount()));
    }


    public interface OnDialogListener {
        void onDialogClick(int which);
    }

    //-------------------
    //gallery configure
    public static class GalleryBuilder implements Serializable {

        /**
         * Never null; setUrls replaces its contents only for a non-empty list, so null or empty
         * input keeps the previous URLs.
         */
        private List<String> urls = new ArrayList<>();
        /**
         * Package-private so PageIndicatorListener can read it; null means no page callback.
         */
        PageChangeCallback pageChangeCallback;
        private VideoEntity videoEntity;
        private int curIndex;
        private boolean showClose = false;
        private int progress;


        /**
         * @param index 第几个图片
         */
        public GalleryBuilder setIndex(int index) {
            this.curIndex = index;
            return this;
        }

        /**
         * @param callback 页面切换的回调
         */
        public GalleryBuilder setPageChangeCallback(PageChangeCallback callback) {
            this.pageChangeCallback = callback;
            return this;
        }

        /**
         * @param urls 图片地址list
         */
        public GalleryBuilder setUrls(List<String> urls) {
            if (urls != null && urls.size() > 0) {
                this.urls.clear();
                this.urls.addAll(urls);
            }
            return this;
        }

        public GalleryBuilder setVideoDes(VideoEntity videoEntity, int progress) {
            // A null entity leaves both the entity and progress unchanged.
            if (videoEntity != null) {
                this.videoEntity = videoEntity;
                this.progress = progress;
            }
            return this;
        }

        /**
         * @param show 是否显示关闭按钮
         */
        public GalleryBuilder showClose(boolean show) {
            this.showClose = show;
            return this;
        }
    }

    private final class PicsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // dismissAllowingStateLoss closes the dialog even after the host's state has been
            // saved, where plain dismiss would throw.
            dismissAllowingStateLoss();
        }
    }
}
