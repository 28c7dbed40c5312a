/*
 * Shows a store's cameras in a ViewPager, either one camera per page or up to four per page, with
 * playback, quality and full-screen controls that act on the current page's
 * FourVideoPreviewFragment. Cameras come from the intent, then from a REST request made on every
 * resume, and the response feeds both pager adapters. The mode flag showSingleVideo and the camera
 * position currentCameraIndex are shared by the mode toggle, the page-change listener and the
 * tile-selection callback, so a mode switch can land on the page holding the same camera. The
 * current page fragment is found by a tag built from the pager id, page index and mode. A quality
 * change shows a loading indicator that is closed when a ChangeQualityType event arrives on the
 * main thread.
 */
package com.galsalor.emergency.ui.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MainRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.common.util.CommonUtil;
import com.galsalor.emergency.model.CameraInfo;
import com.galsalor.emergency.model.ChangeQualityType;
import com.galsalor.emergency.model.MonitorItem;
import com.galsalor.emergency.model.resp.StoreCameraInfoResponse;
import com.galsalor.emergency.ui.adapter.VideoFragmentPagerAdapter;
import com.galsalor.emergency.ui.widget.CustomViewPager;
import com.videogo.util.LogUtil;
import com.videogo.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the IVideoUI for its page fragments, which read the display mode and page index from
 * here and report tile taps through onSelectedVideo.
 */
public class MultiChannelActivity extends BaseActivity implements FourVideoPreviewFragment.IVideoUI {
    private static final String TAG = "MultiChannelActivity";
    /**
     * Intent extra key whose value is read as an ArrayList of CameraInfo; MONITOR_ITEM below is
     * read as a MonitorItem.
     */
    public static final String STORE_CAMERA_INFO = "store_camera_info";
    public static final String MONITOR_ITEM = "monitor_item";

    private View fragmentContainer;

    private View rlTitle;
    private View rlFullTitle;
    private AppCompatTextView tvPageNumber;
    private CustomViewPager vpContent;

    private AppCompatImageView ivBack;
    private AppCompatTextView tvTitle;
    private AppCompatImageView ivInfo;

    private AppCompatImageView ivBack2;
    private AppCompatTextView tvTitle2;

    /** 播放 切换多分屏 全屏*/
    private View llFullControl;
    private View llPreviewControl;
    private View flPlay;
    private View flVoice;
    private View flDefinition;
    private AppCompatImageView ivQuality;
    private View flMultiChannel;
    public AppCompatImageView ivMultiChannel;
    private View flFullScreen;

    public AppCompatImageView playOrPauseVideo;

    private VideoPreviewControlFragment videoPreviewControlFragment;

    private PopupWindow mQualityPopupWindow = null;

    private SingleChannelPagerAdapter singleChannelPagerAdapter;

    private MultiChannelPagerAdapter multiChannelPagerAdapter;

    private MonitorItem monitorItem;

    /**
     * True for one camera per page; it picks the adapter, the fragment tag and how tile indexes
     * map to cameras, and it survives recreation through the saved state.
     */
    private boolean showSingleVideo = true;

    /**
     * Stays null until a camera request succeeds; while null, the multi-channel and full-screen
     * buttons only show a toast.
     */
    private CameraInfo storeCamera;

    /**
     * Holds any cameras from the intent followed by the latest fetched list; onSelectedVideo
     * indexes into it.
     */
    private List<CameraInfo> storeCameras = new ArrayList<>();

    /**
     * A camera position, not a page number, in both modes; in single mode the two are equal.
     * setAdapter reads it to choose the page after a mode switch.
     */
    private int currentCameraIndex = 0;

    public CameraInfo getStoreCamera() {
        return storeCamera;
    }

    /**
     * Keeps its previous value when a computed position falls outside storeCameras.
     */
    private CameraInfo selectedCamera;

    public CameraInfo getSelectedCamera() {
        return selectedCamera;
    }

    @Override
    public boolean showSingleVideo() {
        return showSingleVideo;
    }

    /**
     * Ignores NO_SELECT so the earlier selection and icons stay, then syncs the quality icon and
     * the play button with the chosen tile's own state.
     */
    @Override
    public void onSelectedVideo(int index) {
        if (index == FourVideoPreviewFragment.NO_SELECT) {
            return;
        }
        // Maps a tile to a position in storeCameras. In single mode each page holds one camera, so
        // currentCameraIndex already is that position. In multi mode a page holds four, so page 2 tile 3
        // gives 2*4+3 = 11.
        int selected = showSingleVideo ? currentCameraIndex + index : vpContent.getCurrentItem() * 4 + index;
        // A position past the end of the list leaves selectedCamera unchanged.
        if (storeCameras.size() > selected) {
            selectedCamera = storeCameras.get(selected);
        }

        if (!showSingleVideo) {
            // In multi mode currentCameraIndex is kept as a camera position, not a page number. That lets
            // setAdapter land on the chosen camera when the mode is switched.
            currentCameraIndex = vpContent.getCurrentItem() * 4 + index;
        }
        // Null when the current page's fragment has not been created yet, in which case the icons
        // are not touched.
        FourVideoPreviewFragment vfFourItem = getFourVideoPreviewFragment();
        if (vfFourItem != null) {
            int qualityType = vfFourItem.getQualityType(index);
            boolean playing = vfFourItem.getPlaying(index);
            setIvQuality(qualityType);

            // The button shows the action it will take: a play icon for a stopped tile, a pause
            // icon for a playing one.
            if (!playing) {
                playOrPauseVideo.setImageResource(R.drawable.video_control_play_selector);
            } else {
                playOrPauseVideo.setImageResource(R.drawable.video_control_pause_selector);
            }

        }
    }

    /**
     * Returns the pager's page index even in multi mode, where one page holds four cameras.
     */
    @Override
    public int getCurrentPageIndex() {
        return vpContent.getCurrentItem();
    }

    @Override
    protected void handleSavedInstanceState(Bundle savedInstanceState) {
        super.handleSavedInstanceState(savedInstanceState);
        // The default matches the field's initial value. Only the mode is restored, and
        // currentCameraIndex starts at 0.
        if (savedInstanceState != null) {
            showSingleVideo = savedInstanceState.getBoolean("showSingleVideo",true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in handleSavedInstanceState.
        outState.putBoolean("showSingleVideo",showSingleVideo);
    }

    /**
     * Both adapters are built once on the same fragment manager. At this point they hold no data,
     * so the first setPagerNumberTips blanks the counter until cameras load.
     */
    @Override
    protected void initUIComponent() {
        rlTitle = findView(R.id.rlTitle);
        rlFullTitle = findView(R.id.rlFullTitle);
        //默认隐藏
        rlFullTitle.setVisibility(View.INVISIBLE);
        tvPageNumber = findView(R.id.tvPageNumber);
        vpContent = findView(R.id.vpContent);
        // Keeps one page on each side of the current one attached, so neighbouring pages keep
        // their fragments while swiping.
        vpContent.setOffscreenPageLimit(1);

        ivBack = findView(R.id.ivBack);
        ivBack2 = findView(R.id.ivBack2);

        ivInfo = findView(R.id.ivInfo);
        tvTitle = findView(R.id.tvTitle);
        tvTitle2 = findView(R.id.tvTitle2);

        flPlay = findView(R.id.flPlay);
        flVoice = findView(R.id.flVoice);
        flDefinition = findView(R.id.flDefinition);
        ivQuality = findView(R.id.iv_quality);

        flMultiChannel = findView(R.id.flMultiChannel);
        ivMultiChannel = findView(R.id.ivMultiChannel);
        flFullScreen = findView(R.id.flFullScreen);

        llFullControl = findView(R.id.llFullControl);
        // The full-screen control bar stays hidden; onConfigurationChanged sets it to GONE in
        // every orientation.
        llFullControl.setVisibility(View.GONE);
        llPreviewControl = findView(R.id.llPreviewControl);
        fragmentContainer = findView(R.id.fragmentContainer);
        playOrPauseVideo = findView(R.id.play_or_pause_video);

        multiChannelPagerAdapter = new MultiChannelPagerAdapter(getSupportFragmentManager());
        singleChannelPagerAdapter = new SingleChannelPagerAdapter(getSupportFragmentManager());

        setAdapter();

        setPagerNumberTips();
    }

    /**
     * Swapping adapters rebuilds the pages; in single mode the page index equals the camera
     * position, so currentCameraIndex is used directly.
     */
    private void setAdapter(){
        if (showSingleVideo) {
            vpContent.setAdapter(singleChannelPagerAdapter);
            vpContent.setCurrentItem(currentCameraIndex);
        } else {
            vpContent.setAdapter(multiChannelPagerAdapter);
            // currentCameraIndex counts cameras, so dividing by four gives the page that holds it. For
            // example, camera 6 is on page 1 and camera 3 on page 0.
            vpContent.setCurrentItem(currentCameraIndex/4);
        }
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);
        if (monitorItem != null) {
            tvTitle.setText(monitorItem.getName());
            tvTitle2.setText(monitorItem.getName());
        }

        // Adds the control fragment below the pager once the titles are set.
        showServiceList();
    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(view -> clickBack());

        // The back arrow in the full-screen title only returns to portrait; it does not close the
        // screen.
        ivBack2.setOnClickListener(view -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

        // Opens the store detail screen for the monitor item's id, passed under the key storeId.
        ivInfo.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), StoreDetailActivity.class);
            intent.putExtra("storeId", monitorItem.getId());
            startActivity(intent);
        });

        flPlay.setOnClickListener(view -> playOrPauseVideo());

        flVoice.setOnClickListener(view -> {
            //声音
        });

        flDefinition.setOnClickListener(view -> openQualityPopupWindow(view));

        // Refuses to switch before cameras have loaded or when there is only one. The icon is set
        // to the mode a further tap would switch to. After setAdapter, setPagerNumberTips
        // recomputes the index from the new page. For example, single mode on camera 6 moves to
        // multi page 1, and the index becomes 4.
        flMultiChannel.setOnClickListener(view -> {
            if (storeCamera == null || storeCameras.isEmpty()) {
                showToast("未能找到摄像头信息");
                return;
            }
            if (storeCameras.size() < 2){
                showToast("该店铺只有一个摄像头");
                return;
            }
            showSingleVideo = !showSingleVideo;
            if (showSingleVideo){
                ivMultiChannel.setImageResource(R.drawable.video_control_multi_channel_selector);
            }else{
                ivMultiChannel.setImageResource(R.drawable.video_control_single_screen_selector);
            }
           setAdapter();
           setPagerNumberTips();
        });

        // Goes full screen only when the selected tile has a camera; with no tile selected, or no
        // fragment found, it proceeds.
        flFullScreen.setOnClickListener(view -> {
            if (storeCamera == null || storeCameras.isEmpty()) {
                showToast("未能找到摄像头信息");
                return;
            }
            FourVideoPreviewFragment vfFourItem = getFourVideoPreviewFragment();
            if (vfFourItem != null) {
                int index = vfFourItem.getCurrentVideo();
                if (index != FourVideoPreviewFragment.NO_SELECT && !vfFourItem.hasCamera(index)){
                    showToast("该通道无摄像头");
                    return;
                }
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        });

        // Only page selection matters: it refreshes the counter and resets currentCameraIndex to
        // the new page's first camera.
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setPagerNumberTips();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 点击后退按钮事件
     */
    private void clickBack() {
        // Checks the requested orientation rather than the actual one, so after the full-screen
        // button the first back press returns to portrait and a second one closes the activity.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        clickBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the camera list on every resume, including returns from StoreDetailActivity.
        loadData();
    }

    /**
     * A missing monitor item leaves monitorItem null; then loadData makes no request and the
     * titles keep their layout text.
     */
    @Override
    protected void getExtraParams() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields null and is skipped, so storeCameras stays empty.
            ArrayList<CameraInfo> infos = (ArrayList<CameraInfo>) intent.getSerializableExtra(STORE_CAMERA_INFO);
            if (infos != null) {
                storeCameras.addAll(infos);
            }
            monitorItem = (MonitorItem) intent.getSerializableExtra(MONITOR_ITEM);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_multi_channel;
    }

    /**
     * Switches between a full-screen layout, where the pager fills the window and every bar is
     * hidden, and a half-screen layout with the title, preview controls and control fragment
     * shown.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup.LayoutParams layoutParams = vpContent.getLayoutParams();
        switch (newConfig.orientation) {
            // An undefined orientation is handled as landscape.
            case Configuration.ORIENTATION_UNDEFINED:
            case Configuration.ORIENTATION_LANDSCAPE:
                rlFullTitle.setVisibility(View.VISIBLE);
                rlTitle.setVisibility(View.GONE);
                llFullControl.setVisibility(View.GONE);
                llPreviewControl.setVisibility(View.GONE);
                fragmentContainer.setVisibility(View.GONE);
                //全屏
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                vpContent.setLayoutParams(layoutParams);
                break;
            case Configuration.ORIENTATION_SQUARE:
            case Configuration.ORIENTATION_PORTRAIT:

                // The full title is made INVISIBLE rather than GONE, as at start-up, and the pager
                // height is fixed at 215dp.
                rlFullTitle.setVisibility(View.INVISIBLE);
                rlTitle.setVisibility(View.VISIBLE);
                llFullControl.setVisibility(View.GONE);
                llPreviewControl.setVisibility(View.VISIBLE);
                fragmentContainer.setVisibility(View.VISIBLE);
                //半屏
                layoutParams.height = CommonUtil.dip2px(this, 215.0F);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                vpContent.setLayoutParams(layoutParams);
                break;

        }
    }


    /**
     * Shows a one-based page counter. For example, nine cameras in multi mode make three pages,
     * and on page index 1 the counter reads 2/3 while currentCameraIndex becomes 4.
     */
    private void setPagerNumberTips() {
        // With no adapter, or an empty one, the counter is blanked and currentCameraIndex is left as it
        // was.
        if (vpContent.getAdapter() != null
                && vpContent.getAdapter().getCount() != 0) {
            tvPageNumber.setText(String.format("%d/%d",
                    vpContent.getCurrentItem() + 1,
                    vpContent.getAdapter().getCount()));
            // After a page change currentCameraIndex points at the page's first camera (page*4 in multi
            // mode). A tile picked afterwards refines it in onSelectedVideo.
            currentCameraIndex = vpContent.getCurrentItem();
            // Multi pages hold four cameras, so the page's first camera is page times four.
            if (!showSingleVideo){
                currentCameraIndex = currentCameraIndex * 4;
            }
        } else {
            tvPageNumber.setText("");
        }
    }

    private void loadData() {
        // Nothing is requested without a monitor item; the activity then shows no pages.
        if (monitorItem == null){
            return;
        }
        String accessToken = App.getInstance().getAccessToken();
        String id = String.valueOf(monitorItem.getId());
        int storeId = 0;
        if (id != null) {
            storeId = Integer.parseInt(id);
        }
        // The request, and the loading indicator it closes, need a token and a non-zero store id.
        if (accessToken != null && storeId != 0) {
            // The second argument to showLoading is passed as true here and in setQualityMode.
            showLoading("加载摄像头信息...", true);

            Callback<StoreCameraInfoResponse> callback = new Callback<StoreCameraInfoResponse>() {
                @Override
                public void onResponse(Call<StoreCameraInfoResponse> call, Response<StoreCameraInfoResponse> response) {
                    // The loading indicator is closed for every response, including error codes,
                    // which otherwise show nothing.
                    dismissLoading();
                    StoreCameraInfoResponse result = response.body();
                    // Only a non-null body with code 200 is used; any other result leaves the
                    // current pages as they are.
                    if (result != null && result.getCode() == 200) {
                        List<CameraInfo> cameraInfos = result.getCameraInfos();
                        if (cameraInfos != null && !cameraInfos.isEmpty()) {
                            // A reload replaces the cameras fetched before instead of adding them again.
                            storeCameras.removeAll(singleChannelPagerAdapter.datas);
                            storeCameras.addAll(cameraInfos);
                            // storeCamera is the first entry of the combined list, so a camera
                            // passed in the intent comes before the fetched ones.
                            storeCamera = storeCameras.get(0);
                            // Both adapters get the same list, so a later mode switch needs no new
                            // request.
                            singleChannelPagerAdapter.setData(cameraInfos);
                            multiChannelPagerAdapter.setData(cameraInfos);
                            // The page count has changed, but the listener only fires on page
                            // selection, so the counter is refreshed here.
                            setPagerNumberTips();
                        } else {
                            showToast("未找到摄像头信息");
                        }
                    }
                }

                @Override
                public void onFailure(Call<StoreCameraInfoResponse> call, Throwable t) {
                    // A failed request only closes the loading indicator; no message is shown.
                    dismissLoading();
                }
            };
            // Retrofit runs the call asynchronously and, on Android, delivers the callback on the
            // main thread, where the views are updated.
            MainRestService mainRestService =
                    SettingRetrofitInstance.getRetrofitInstance().create(MainRestService.class);
            mainRestService.getCameraInfos(accessToken, storeId).enqueue(callback);
        }
    }

    private void showServiceList() {
        // Looks up the fragment by tag first, so after recreation the restored fragment is kept.
        // setMonitorItem is called only on a newly created instance.
        videoPreviewControlFragment = (VideoPreviewControlFragment) getSupportFragmentManager().findFragmentByTag("多通道控制");
        if (videoPreviewControlFragment == null) {
            videoPreviewControlFragment = new VideoPreviewControlFragment();
            videoPreviewControlFragment.setMonitorItem(monitorItem);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, videoPreviewControlFragment, "多通道控制").commit();
        }
    }

    /**
     * Runs on every dismissal, including outside touches and back presses. Clearing the field
     * first makes the following close call do nothing, so dismiss is not called twice.
     */
    private PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            LogUtil.infoLog(TAG, "KEYCODE_BACK DOWN");
            mQualityPopupWindow = null;
            closeQualityPopupWindow();
        }
    };

    /**
     * Open mQualityPopupWindow
     */
    private void openQualityPopupWindow(View anchor) {
        // Closes any open popup first, so only one exists at a time.
        closeQualityPopupWindow();

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup mLayout = (ViewGroup) mLayoutInflater.inflate(R.layout.vedio_quality_items, null, true);
        Button hdBtn = mLayout.findViewById(R.id.quality_hd_btn);
        hdBtn.setOnClickListener(mOnPopWndClickListener);

        Button fluentBtn = mLayout.findViewById(R.id.quality_flunet_btn);
        fluentBtn.setOnClickListener(mOnPopWndClickListener);

        fluentBtn.setVisibility(View.VISIBLE);
        hdBtn.setVisibility(View.VISIBLE);
        // The popup has a fixed height of 104dp, which the vertical offset below depends on.
        int popHeight = Utils.dip2px(this, 104);
        mQualityPopupWindow = new PopupWindow(mLayout, ViewGroup.LayoutParams.WRAP_CONTENT, popHeight, true);
        // A non-null background lets the popup be dismissed by outside touches and the back key on
        // older platform versions.
        mQualityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mQualityPopupWindow.setOnDismissListener(mOnDismissListener);
        try {
            // Moves the popup 5dp left and from below the anchor to 8dp above its top. For
            // example, with a 40dp anchor the y offset is -(104+40+8) = -152dp, converted to
            // pixels.
            mQualityPopupWindow.showAsDropDown(anchor, -Utils.dip2px(this, 5), -(popHeight + anchor.getHeight() + Utils.dip2px(this, 8)));
        } catch (Exception e) {
            e.printStackTrace();
            closeQualityPopupWindow();
        }
    }

    private View.OnClickListener mOnPopWndClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the popup before applying the choice. The codes 2 for fluent and 1 for HD
            // match the values setIvQuality maps to icons.
            closeQualityPopupWindow();
            switch (v.getId()) {

                case R.id.quality_flunet_btn:
                    setQualityMode(2);
                    break;
                case R.id.quality_hd_btn:
                    setQualityMode(1);
                    break;
            }
        }
    };

    /**
     * Clearing the field after dismiss also covers the case where the dismiss listener did not
     * run.
     */
    private void closeQualityPopupWindow() {
        if (mQualityPopupWindow != null) {
            dismissPopWindow(mQualityPopupWindow);
            mQualityPopupWindow = null;
        }
    }

    private void dismissPopWindow(PopupWindow pw) {
        // Skipped while the activity is finishing; any exception from dismiss is ignored.
        if (pw != null && !isFinishing()) {
            try {
                pw.dismiss();
            } catch (Exception e) {
            }
        }
    }

    private void playOrPauseVideo(){
        FourVideoPreviewFragment vfFourItem = getFourVideoPreviewFragment();
        if (vfFourItem != null) {
            int index = vfFourItem.getCurrentVideo();
            // Each single-mode page holds one camera, so tile 0 is used whatever the fragment
            // reports.
            if (showSingleVideo){
                index = 0;
            }
            if (!showSingleVideo && index == FourVideoPreviewFragment.NO_SELECT){
                //未选择通道
                showToast("请选择一个通道");
                return;
            }
            if (vfFourItem.hasCamera(index)){
                // The icon is set before toggling, to the action that becomes available: a playing
                // tile is about to stop, so it gets the play icon.
                if (vfFourItem.getPlaying(index)){
                    playOrPauseVideo.setImageResource(R.drawable.video_control_play_selector);
                }else{
                    playOrPauseVideo.setImageResource(R.drawable.video_control_pause_selector);
                }
                vfFourItem.playOrPause(index);
            }else{
                showToast("该通道无摄像头");
            }
        }
    }


    /**
     * Uses the same tile rules as playOrPauseVideo. A request is sent only when the quality
     * differs; otherwise nothing happens and no loading indicator is shown.
     */
    private void setQualityMode(int qualityType) {
        FourVideoPreviewFragment vfFourItem = getFourVideoPreviewFragment();
        if (vfFourItem != null) {
            int currentIndex = vfFourItem.getCurrentVideo();
            if (showSingleVideo){
                currentIndex = 0;
            }
            if (!showSingleVideo && currentIndex == FourVideoPreviewFragment.NO_SELECT){
                //未选择通道
                showToast("请选择一个通道");
                return;
            }
            if (vfFourItem.hasCamera(currentIndex)){
                // The loading shown here is closed in onChangeQualityType.
                if (vfFourItem.getQualityType(currentIndex) != qualityType){
                    showLoading("更改清晰度",true);
                    vfFourItem.changeQuality(currentIndex,qualityType);
                }
            }else{
                showToast("该通道无摄像头");
            }
        }

    }


    // 获取当前布局中的FourVideoPreviewFragment
    private FourVideoPreviewFragment getFourVideoPreviewFragment() {
        // Returns null if the current page's fragment does not exist. The mode flag is part of the
        // tag, matching the flag each adapter sets through setMultiChannel.
        return (FourVideoPreviewFragment) getSupportFragmentManager().findFragmentByTag(
                VideoFragmentPagerAdapter.makeFragmentName(R.id.vpContent, vpContent.getCurrentItem(), !showSingleVideo));
    }


    private void setIvQuality(int qualityType) {
        // Any code other than 1 or 2 leaves the icon unchanged.
        switch (qualityType) {
            case 2:
                ivQuality.setImageResource(R.mipmap.xd_android_video_quality_normal_highlight);
                break;
            case 1:
                ivQuality.setImageResource(R.mipmap.xd_android_video_quality_high_highlight);
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeQualityType(ChangeQualityType changeQualityType) {
        // Skipped while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // Closes the loading indicator opened by setQualityMode, then shows the current tile's
        // quality, using tile 0 in single mode.
        dismissLoading();
        FourVideoPreviewFragment vfFourItem = getFourVideoPreviewFragment();
        if (vfFourItem != null) {
            int index = vfFourItem.getCurrentVideo();
            setIvQuality(vfFourItem.getQualityType(showSingleVideo ? 0 : index));
        }
    }


    /**
     * 列表显示多路摄像头
     */
    private class MultiChannelPagerAdapter extends VideoFragmentPagerAdapter {

        /**
         * Builds pages of up to four cameras each from its own copy of the camera list.
         */
        private ArrayList<CameraInfo> datas = new ArrayList<>();

        public MultiChannelPagerAdapter(FragmentManager fm) {
            super(fm);
            setMultiChannel(true);
        }

        /**
         * A null list keeps the old data but still notifies the pager.
         */
        public void setData(List<CameraInfo> datas) {
            if (datas != null) {
                this.datas.clear();
                this.datas.addAll(datas);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The page count is the camera count divided by four, rounded up. For example, 9
            // cameras give 3 pages, 8 give 2 and 3 give 1.
            if (datas.isEmpty()) {
                return 0;
            }
            if (datas.size() <= 4) {
                return 1;
            }
            if (datas.size() % 4 != 0) {
                //余数
                return datas.size() / 4 + 1;
            }
            return datas.size() / 4;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page shows cameras from position*4 up to, but not including, min(position*4+4,
            // size). For example, with 9 cameras, page 2 holds only camera 8.
            FourVideoPreviewFragment vfFourItem = new FourVideoPreviewFragment();
            ArrayList<CameraInfo> infos = new ArrayList<>();
            // Up to four cameras fit on page 0 whole.
            if (datas.size() > 4) {
                int startIndex = position * 4;
                int endIndex = (position + 1) *4;
                if (endIndex >= datas.size()){
                    endIndex = datas.size();
                }
                infos.addAll(datas.subList(startIndex,endIndex));
            } else {
                infos.addAll(datas);
            }
            // The fragment is told its page index and that it runs in multi mode.
            vfFourItem.setStoreCameras(infos);
            vfFourItem.setMultiModel(true);
            vfFourItem.setTargetPageIndex(position);
            return vfFourItem;
        }

        /**
         * Pages have no titles.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }


    /**
     * 单个摄像头显示
     */
    private class SingleChannelPagerAdapter extends VideoFragmentPagerAdapter {

        /**
         * Builds one page per camera, so page index and camera position are the same.
         */
        private ArrayList<CameraInfo> datas = new ArrayList<>();

        public SingleChannelPagerAdapter(FragmentManager fm) {
            super(fm);
            setMultiChannel(false);
        }

        public void setData(List<CameraInfo> datas) {
            if (datas != null) {
                this.datas.clear();
                this.datas.addAll(datas);
            }
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // One page per camera; an empty list gives no pages.
            return datas.size();
        }

        @Override
        public Fragment getItem(int position) {
            FourVideoPreviewFragment vfFourItem = new FourVideoPreviewFragment();
            ArrayList<CameraInfo> infos = new ArrayList<>();
            // getCount equals the list size, so position is always a valid index here.
            infos.add(datas.get(position));
            vfFourItem.setStoreCameras(infos);
            vfFourItem.setMultiModel(false);
            vfFourItem.setTargetPageIndex(position);
            return vfFourItem;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
