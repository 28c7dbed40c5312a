/*
 * Shows up to four camera previews, one child VideoPreviewFragment per camera, in four containers.
 * They sit in a top row (positions 0 and 1) and a bottom row (positions 2 and 3). The camera list,
 * multi-channel flag and page index travel in the arguments bundle through the setters and are
 * read back by getExtraParams. onResume creates any missing child fragment under a tag from getTag
 * and places it in the container at the same position. In multi-channel mode all four containers
 * show and a tap toggles selection, which is reported to the host through IVideoUI; otherwise only
 * position 0 shows. Playback of every child follows page visibility through setMenuVisibility,
 * startVideo and stopVideo.
 */
package com.galsalor.emergency.ui.video;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseFragment;
import com.galsalor.emergency.model.CameraInfo;
import com.galsalor.emergency.model.ChangeQualityType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FourVideoPreviewFragment extends BaseFragment {
    private static final String TAG = "FourVideoPreviewFrag";

    public static final int NO_SELECT = -1;
    public static final String TARGET_PAGE_INDEX = "target_page_index";

    private static final int PER_SCREEN_CHANNEL_NUMBER = 4;
    private View flVideoContainer1;
    private View flVideoContainer2;
    private View flVideoContainer3;
    private View flVideoContainer4;


    private View llTopVideoLayout, llBottomVideoLayout;

    /**
     * Parallel lists indexed by position 0 to 3. Camera i in storeCameras goes into
     * videoContainerViewId.get(i), so more than four cameras would make onResume throw
     * IndexOutOfBoundsException.
     */
    private List<View> videoContainerViews = new ArrayList<>();
    private List<Integer> videoContainerViewId = new ArrayList<>();
    /**
     * Filled from the "storeCameras" argument by getExtraParams; the order of this list fixes each
     * camera's position and tag.
     */
    private List<CameraInfo> storeCameras = new ArrayList<>();
    private IVideoUI iVideoUI;
    //当前选中的视频
    private int currentVideo = NO_SELECT;
    //目标页码
    private int targetPageIndex = 0;

    /**
     * True shows all four containers; false keeps position 0 alone. Read from the arguments and
     * from saved state.
     */
    private boolean multiModel = false;

    @Override
    protected int initContentView() {
        return R.layout.fragment_four_video_preview;
    }

    @Override
    protected void initUIComponent() {
        flVideoContainer1 = findView(R.id.flVideoContainer1);
        flVideoContainer2 = findView(R.id.flVideoContainer2);
        flVideoContainer3 = findView(R.id.flVideoContainer3);
        flVideoContainer4 = findView(R.id.flVideoContainer4);

        videoContainerViews.clear();
        videoContainerViews.add(flVideoContainer1);
        videoContainerViews.add(flVideoContainer2);
        videoContainerViews.add(flVideoContainer3);
        videoContainerViews.add(flVideoContainer4);

        videoContainerViewId.clear();
        videoContainerViewId.add(R.id.flVideoContainer1);
        videoContainerViewId.add(R.id.flVideoContainer2);
        videoContainerViewId.add(R.id.flVideoContainer3);
        videoContainerViewId.add(R.id.flVideoContainer4);

        llTopVideoLayout = findView(R.id.llTopVideoLayout);
        llBottomVideoLayout = findView(R.id.llBottomVideoLayout);

        handleVideoShow();
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void handleSavedInstanceState(Bundle savedInstanceState) {
        super.handleSavedInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            // Restores selection, page and mode after recreation. getExtraParams also sets
            // targetPageIndex and multiModel, taking them from the arguments.
            currentVideo = savedInstanceState.getInt("currentVideo", NO_SELECT);
            targetPageIndex = savedInstanceState.getInt("targetPageIndex", targetPageIndex);
            multiModel = savedInstanceState.getBoolean("multiModel", false);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentVideo", currentVideo);
        outState.putInt("targetPageIndex", targetPageIndex);
        outState.putBoolean("multiModel", multiModel);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stays null when the host does not implement IVideoUI, and setCurrentVideo then skips the
        // callback.
        if (context instanceof IVideoUI) {
            iVideoUI = (IVideoUI) context;
        }
    }

    //屏幕旋转重新更新UI
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reached only when the host handles configuration changes itself rather than being
        // recreated; this reapplies the visibility for the current mode.
        handleVideoShow();
    }

    private void handleVideoShow() {
        if (multiModel) {
            showAllVideo();
        } else {
            //先暂时使用0号位
            currentVideo = 0;
            // In single mode each call resets the selection to 0, so an earlier selection is not
            // kept.
            showSelectVideo();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        iVideoUI = null;
    }

    public void changeQuality(int pos, int qualityType) {
        // Looks up the child at pos by its tag; in single mode every pos resolves to the one
        // single-channel tag.
        VideoPreviewFragment videoPreviewFragment = (VideoPreviewFragment) getChildFragmentManager().findFragmentByTag(getTag(pos));
        if (videoPreviewFragment == null) {
            showToast("该通道无摄像头");
            // When no child exists at pos, a toast is shown and a ChangeQualityType event is
            // posted on EventBus one second later, through a Handler on the calling thread's
            // looper.
            new Handler().postDelayed(()->EventBus.getDefault().post(new ChangeQualityType()),1000);
            return;
        }
        videoPreviewFragment.changeQuality(qualityType);
    }

    public void playOrPause(int pos) {
        VideoPreviewFragment videoPreviewFragment = (VideoPreviewFragment) getChildFragmentManager().findFragmentByTag(getTag(pos));
        if (videoPreviewFragment == null) {
            showToast("该通道无摄像头");
            new Handler().postDelayed(()->EventBus.getDefault().post(new ChangeQualityType()),1000);
            return;
        }
        videoPreviewFragment.playOrPauseVideo();
    }

    public boolean hasCamera(int position) {
        VideoPreviewFragment videoPreviewFragment = (VideoPreviewFragment) getChildFragmentManager().findFragmentByTag(getTag(position));
        return videoPreviewFragment != null;
    }

    public int getQualityType(int currentPosition) {
        // Returns 2 when nothing is selected or the position has no child fragment; otherwise
        // returns the child's own quality type.
        if (currentPosition != NO_SELECT) {
            VideoPreviewFragment videoPreviewFragment = (VideoPreviewFragment) getChildFragmentManager().findFragmentByTag(getTag(currentPosition));
            if (videoPreviewFragment ==null)
                return 2;
            return videoPreviewFragment.getQualityType();
        }
       return 2;
    }

    public boolean getPlaying(int currentPosition) {

        // Returns false when nothing is selected or the position has no child fragment.
        if (currentPosition != NO_SELECT) {

            VideoPreviewFragment videoPreviewFragment = (VideoPreviewFragment) getChildFragmentManager().findFragmentByTag(getTag(currentPosition));

            if (videoPreviewFragment ==null)
                return false;

            return videoPreviewFragment.isPlaying();
        }
    return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        int index = 0;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Positions follow the storeCameras order. A child already found by its tag is kept,
        // camera included, but every child receives the current targetPageIndex.
        for (CameraInfo cameraInfo : storeCameras) {
            String tag = getTag(index);
            VideoPreviewFragment previewFragment = (VideoPreviewFragment)
                    fragmentManager.findFragmentByTag(tag);
            //不存在则新建并放入对应的容器
            if (previewFragment == null) {
                previewFragment = new VideoPreviewFragment();
                previewFragment.setStoreCamera(cameraInfo);
                // Queued replacements take effect only at the single commit after the loop, so
                // later iterations' findFragmentByTag does not see children added in this pass.
                fragmentTransaction.replace(videoContainerViewId.get(index), previewFragment, tag);
            }
            previewFragment.setTargetPageIndex(targetPageIndex);
            index++;
        }
        fragmentTransaction.commit();
    }

    //基于此刻的状态进行判断原有的状态播放还是暂停
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        // Does nothing until the fragment is added to an activity; pager adapters may call this
        // earlier.
        if (!isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager ==null){
            return;
        }
        //目前时刻，视频还没停止，还可以获取
        int position = 0;
        // Rebuilds storeCameras, multiModel and targetPageIndex from the arguments before the
        // lookups, because the tags depend on the last two.
        getExtraParams();//重新初始化数据
        handleVideoShow();
        for (CameraInfo cameraInfo : storeCameras) {
            VideoPreviewFragment previewFragment = (VideoPreviewFragment) fragmentManager.findFragmentByTag(getTag(position));
            if (previewFragment != null) {
                // Plays when the page becomes visible and stops when it is hidden; positions
                // without a child fragment are skipped.
                if (isVisibleToUser) {
                    previewFragment.play();
                } else {
                    previewFragment.stop();
                }
            }
            position++;
        }
    }

    /**
     * 播放摄像头视频
     */
    public void startVideo() {
        FragmentManager fragmentManager = getChildFragmentManager();
        int position = 0;
        // Walks as many positions as there are cameras, so containers without a camera are never
        // looked up.
        for (CameraInfo cameraInfo : storeCameras) {
            VideoPreviewFragment previewFragment = (VideoPreviewFragment) fragmentManager.findFragmentByTag(getTag(position));
            if (previewFragment != null) {
                previewFragment.play();
            }
            position++;
        }
    }


    /**
     * 停止摄像头视频
     */
    public void stopVideo() {
        FragmentManager fragmentManager = getChildFragmentManager();
        int position = 0;
        for (CameraInfo cameraInfo : storeCameras) {
            VideoPreviewFragment previewFragment = (VideoPreviewFragment) fragmentManager.findFragmentByTag(getTag(position));
            if (previewFragment != null) {
                previewFragment.stop();
            }
            position++;
        }
    }

    /**
     * 显示四通道
     */
    private void showAllVideo() {
        // All four containers are shown and none stays marked selected.
        currentVideo = NO_SELECT;
        for (int i = 0; i < videoContainerViews.size(); i++) {
            View videoContainer = videoContainerViews.get(i);
            videoContainer.setVisibility(View.VISIBLE);
            videoContainer.setSelected(false);
        }
        llTopVideoLayout.setVisibility(View.VISIBLE);
        llBottomVideoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * ui显示选中视频
     */
    public void showSelectVideo() {
        for (int i = 0; i < videoContainerViews.size(); i++) {
            View videoContainer = videoContainerViews.get(i);
            // Only the container at currentVideo stays visible; with NO_SELECT all four are gone.
            if (i == currentVideo) {
                videoContainer.setVisibility(View.VISIBLE);
            } else {
                videoContainer.setVisibility(View.GONE);
            }
        }
        // Shows the row that holds the chosen container: 0 or 1 gives the top row, and anything
        // else (2, 3 or NO_SELECT) gives the bottom row. E.g. currentVideo 2 hides the top row and
        // shows only the third container.
        if (currentVideo == 0 || currentVideo == 1) {
            llTopVideoLayout.setVisibility(View.VISIBLE);
            llBottomVideoLayout.setVisibility(View.GONE);
        } else {
            llTopVideoLayout.setVisibility(View.GONE);
            llBottomVideoLayout.setVisibility(View.VISIBLE);
        }
    }


    public int getCurrentVideo() {
        return currentVideo;
    }


    @Override
    protected void setListener() {
        flVideoContainer1.setOnClickListener(v -> {
            // Tapping an unselected container selects its position, and tapping the selected one
            // clears the selection. This changes only the selected state and the host callback,
            // not visibility.
            if (!v.isSelected()) {
                setCurrentVideo(0);
            } else {
                setCurrentVideo(NO_SELECT);
            }
        });
        flVideoContainer2.setOnClickListener(v -> {
            if (!v.isSelected()) {
                setCurrentVideo(1);
            } else {
                setCurrentVideo(NO_SELECT);
            }
        });
        flVideoContainer3.setOnClickListener(v -> {
            if (!v.isSelected()) {
                setCurrentVideo(2);
            } else {
                setCurrentVideo(NO_SELECT);
            }
        });
        flVideoContainer4.setOnClickListener(v -> {
            if (!v.isSelected()) {
                setCurrentVideo(3);
            } else {
                setCurrentVideo(NO_SELECT);
            }
        });
    }

    @Override
    protected void getExtraParams() {
        storeCameras.clear();
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<CameraInfo> storeCameras = (ArrayList<CameraInfo>) bundle.getSerializable("storeCameras");
            if (storeCameras != null) {
                this.storeCameras.addAll(storeCameras);
            }
            multiModel = bundle.getBoolean("multiModel", false);
            targetPageIndex = bundle.getInt("targetPageIndex", 0);
            Log.d("PPPPP",targetPageIndex+"");
        }
    }

    public void setStoreCameras(ArrayList<CameraInfo> storeCameras) {
        // Each setter puts its key into the bundle from buildBundle and sets that bundle as the
        // arguments; getExtraParams reads these keys back.
        Bundle bundle = buildBundle();
        bundle.putSerializable("storeCameras", storeCameras);
        setArguments(bundle);
    }

    public void setMultiModel(boolean multiModel) {
        Bundle bundle = buildBundle();
        bundle.putBoolean("multiModel", multiModel);
        setArguments(bundle);
    }

    public void setTargetPageIndex(int targetPageIndex) {
        Bundle bundle = buildBundle();
        bundle.putInt("targetPageIndex", targetPageIndex);
        setArguments(bundle);
    }


    /**
     * 设置当前选中的视频
     */
    private void setCurrentVideo(int currentVideo) {
        this.currentVideo = currentVideo;
        int position = 0;
        for (View videoContainer : videoContainerViews) {
            // With NO_SELECT no position matches, so every container ends up unselected.
            if (position != currentVideo) {
                videoContainer.setSelected(false);
            } else {
                videoContainer.setSelected(true);
            }
            position++;
        }
        if (null != iVideoUI) iVideoUI.onSelectedVideo(this.currentVideo);
    }

    private String getTag(int position) {
        if (multiModel) {
            // In multi mode the tag number is position times (targetPageIndex + 1): page 0 gives 0
            // to 3, and page 2 gives 0, 3, 6 and 9. Tags are scoped to this fragment's own child
            // fragment manager.
            return String.format("多通道预览_%d", targetPageIndex * position + position);
        }
        // Single mode uses only the page index, e.g. page 5 gives "单通道预览_5" for every position.
        return String.format("单通道预览_%d", targetPageIndex);
    }


    /**
     * Implemented by the host activity; setCurrentVideo calls onSelectedVideo with the new
     * position or NO_SELECT.
     */
    public interface IVideoUI {
        /**
         * 关于视频选中状态ui显示
         *
         * @param selectedVideo 选中的视频位置，NO_SELECT 表示未选中
         */
        void onSelectedVideo(int selectedVideo);


        /**
         * 通过当前页码判断是否为单路视频
         */
        boolean showSingleVideo();

        int getCurrentPageIndex();
    }
}
