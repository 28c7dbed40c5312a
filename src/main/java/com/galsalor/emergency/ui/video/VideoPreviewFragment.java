/*
 * Shows one camera's live video inside a paged multi-camera screen, using CloudEyeAPI for camera
 * types 0 and 2 and an EZRealPlayManager for type 1. onResume starts loading when this fragment's
 * page is the current one, and onPause, onStop and onDestroy tear playback down. Every SDK call is
 * queued on one single-thread executor, so login, play, stop, quality change and destroy run in
 * the order they were submitted. Results come back through StreamDataCallBack,
 * ExceptionHandleCallBack and the PlayEvent callbacks; the first two reach the loading views
 * through InitHandler messages.
 */
package com.galsalor.emergency.ui.video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.p2p.cloudclientsdk.CloudEyeAPI;
import com.galsalor.emergency.App;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseFragment;
import com.galsalor.emergency.model.CameraInfo;
import com.galsalor.emergency.model.ChangeQualityType;
import com.galsalor.emergency.model.StreamHead;
import com.galsalor.emergency.ui.main.ReplayVideoActivity;
import com.galsalor.emergency.ui.video.ez.realplay.EZRealPlayManager;
import com.galsalor.emergency.ui.video.ez.util.Packet;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class VideoPreviewFragment extends BaseFragment implements EZRealPlayManager.PlayEvent {

    private static final String TAG = "VideoPreviewFragment";

    /**
     * Message codes handled by InitHandler: PLAYING hides the spinner and LOGIN_FAIL shows the
     * retry text.
     */
    public static final int PLAYING = 17;
    public static final int LOGIN_FAIL = 18;
    private CameraInfo storeCamera;
    /**
     * A value of 0 means no P2P login is held; initVideo logs in only while it is 0, and logout
     * resets it to 0.
     */
    private long userId = 0;

    private EZRealPlayManager ezRealPlayManager;
    private MySurfaceView mySurfaceView;
    private Animation animation;
    private ImageView ivLoading;//正在预览动画
    private AppCompatTextView tvLoadingFail;
    private AppCompatImageButton playButton;
    private InitHandler handler;

    /**
     * Volatile because lifecycle methods on the UI thread write these flags while executor tasks
     * and stream callbacks read or clear them.
     */
    private volatile boolean release = false;//是否已资源释放
    private volatile boolean loading = false;//是否正在加载视频

    /**
     * Compared with iVideoUI.getCurrentPageIndex() in onResume; while it stays -1 the video loads
     * only if the host also reports -1.
     */
    private int targetPageIndex = -1;//属于哪一页
    private FourVideoPreviewFragment.IVideoUI iVideoUI;

    /**
     * A single worker thread means tasks never overlap, so a queued stop always finishes before a
     * later queued init starts.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private int threadId = -1;
    private int[] reqNo;
    private String p2pUrl = "";
    private String playParms;
    /**
     * Starts at 2; this only changes after a successful changeQuality, and initVideo starts at it.
     */
    private int currentStreamType = 2; // 1：清晰 2：流畅
    private boolean playing = true;//视频播放状态，默认播放


    @Override
    protected int initContentView() {
        return R.layout.fragment_video_preview;
    }

    @Override
    protected void initUIComponent() {
        mySurfaceView = findView(R.id.mySurfaceView);
        ivLoading = findView(R.id.ivLoading);
        tvLoadingFail = findView(R.id.tvLoadingFail);
        playButton = findView(R.id.play_button);

        //加载动画
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        //使用ImageView显示动画
        animation.setInterpolator(new LinearInterpolator());
        ivLoading.setAnimation(animation);
    }

    @Override
    protected void processLogic() {
        // Also creates the handler, which takes the looper of the thread running this method;
        // messages sent from executor tasks are delivered there.
        threadId = ThreadUtil.getNextThreadId();
        ezRealPlayManager = new EZRealPlayManager();
        ezRealPlayManager.setPlayEvent(this);
        handler = new InitHandler(this);
    }

    @Override
    protected void setListener() {
        // Clicks are ignored while loading is true, so repeated taps cannot queue a second
        // initVideo during a load.
        tvLoadingFail.setOnClickListener(v -> {
            if (loading) {
                return;
            }
            initVideo(storeCamera);
        });

        playButton.setOnClickListener(v -> {
            // For types 0 and 2 the button hides only if realPlay succeeds; for type 1 it always
            // hides. The SDK calls run on the executor, after any queued init, stop or release.
            if (storeCamera.getCameraType() == 0 || storeCamera.getCameraType() == 2) {
                int channelNo = storeCamera.getChannelNumber();
                mExecutorService.submit(() -> {
                    boolean success = startRealPlay(userId, channelNo, currentStreamType, 1);
                    if (success) {
                        playButton.post(() -> playButton.setVisibility(View.GONE));
                    }
                });
                // Set at once on the calling thread, before the queued realPlay has run or
                // reported its result.
                playing = true;
            } else if (storeCamera.getCameraType() == 1) {
                mExecutorService.submit(() -> ezRealPlayManager.start());
                playing = true;
                playButton.setVisibility(View.GONE);
            }

            //暂停按钮图标
            MultiChannelActivity activity = (MultiChannelActivity) getActivity();
            if (activity != null) {
                activity.playOrPauseVideo.setImageResource(R.drawable.video_control_pause_selector);
            }
        });
    }

    /**
     * 给fragment传参数
     */
    public void setStoreCamera(CameraInfo camera) {
        // The camera and login id are stored as arguments and read back in getExtraParams under
        // the keys "storeCamera" and "loginUserId".
        Bundle args = buildBundle();
        args.putSerializable("storeCamera", camera);
        setArguments(args);
    }

    public void setXiaoDingUserId(long loginUserId) {
        Bundle args = buildBundle();
        args.putLong("loginUserId", loginUserId);
        setArguments(args);
    }

    public void setTargetPageIndex(int targetPageIndex) {
        this.targetPageIndex = targetPageIndex;
    }

    public CameraInfo getStoreCamera() {
        return storeCamera;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void updateStoreCamera(CameraInfo camera){
    }

    public int getChannelNo() {
        if (storeCamera == null) {
            return -1;
        }
        return storeCamera.getChannelNumber();
    }

    /**
     * Only the camera type is captured before queuing; the channel and userId are read when the
     * task runs. For types 0 and 2 the stop is followed by logout, so the next initVideo logs in
     * again.
     */
    public void stop() {
        if (storeCamera != null) {
            final int cameraType = storeCamera.getCameraType();
            mExecutorService.submit(() -> {
                if (cameraType == 0 || cameraType == 2) {
                    int channelNo = storeCamera.getChannelNumber();
                    boolean status = stopRealPlay(userId, channelNo, currentStreamType, 1);
                    logout();
                } else {
                    ezRealPlayManager.stop();
                }
            });
        }
    }

    public void play() {
        if (storeCamera != null) {
            initVideo(storeCamera);
        }
    }

    @Override
    public void onStopEvent() {

    }

    /**
     * 处理传的参数
     */
    @Override
    protected void getExtraParams() {
        Bundle args = getArguments();
        if (args != null) {
            storeCamera = (CameraInfo) args.getSerializable("storeCamera");
            userId = args.getLong("loginUserId", 0);
        }
    }

    @Override
    protected void handleSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saved under "userId" rather than the argument key "loginUserId", so a restored
            // fragment keeps whatever id it held when it was saved.
            userId = savedInstanceState.getLong("userId");
            storeCamera = (CameraInfo) savedInstanceState.getSerializable("storeCamera");
            targetPageIndex = savedInstanceState.getInt("targetPageIndex");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("userId", userId);
        outState.putSerializable("storeCamera", storeCamera);
        outState.putInt("targetPageIndex", targetPageIndex);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FourVideoPreviewFragment.IVideoUI) {
            iVideoUI = (FourVideoPreviewFragment.IVideoUI) context;
        }
    }

    @Override
    public void onDetach() {
        iVideoUI = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets the initVideo task queued just below run instead of returning
        // early.
        release = false;
        if (storeCamera != null && iVideoUI != null) {
            if (iVideoUI.getCurrentPageIndex() == targetPageIndex) {
                initVideo(storeCamera);
            } else {
                Log.e(TAG, this + "不是目标页，不加载视频");
            }
        }
    }

    @Override
    public void onPause() {
        // onPause and onStop both call this. The second call finds release already true, so it
        // does not queue another stop.
        release(false);
        super.onPause();
    }

    @Override
    public void onPlaySuccess() {
        hideLoading();
    }

    @Override
    public void onPlayFail() {
        showLoadingFail();
    }

    @Override
    public void onStop() {
        release(false);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Only this call passes true, so the EZ player is destroyed once, when the fragment itself
        // is destroyed.
        release(true);
        super.onDestroy();
    }

    public int getQualityType() {
        return currentStreamType;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * The stop is queued at once, so it runs before any init that a later onResume queues.
     * Setting release makes queued initVideo tasks return early until onResume clears it again.
     * The player is destroyed on the executor, after any pending init.
     */
    private void release(final boolean destroyPlayer) {
        // With no camera set nothing is queued and release stays unchanged.
        if (storeCamera != null) {
            // (不）用于只要已分离，就不再执行播放代码
            if (!release) {
                stop();
            }
            release = true;
            mExecutorService.submit(() -> {
                if (destroyPlayer) {
                    // 仅萤石云摄像头需要销毁播放器
                    if (storeCamera != null && (storeCamera.getCameraType() != 0
                            && storeCamera.getCameraType() != 2)) {
                        ezRealPlayManager.stop();
                        ezRealPlayManager.destroy();
                    }
                }
            });
        }
    }

    private String getIdentifier(long userId) {
        // For example, userId 5 gives "userId:5_ui:" followed by this fragment's toString().
        return String.format("userId:%d_ui:%s", userId, this.toString());
    }

    /**
     * 进行第一次加载
     * 摄像头类型：0 P2P摄像头 1 萤石摄像头 2 NAT摄像头
     */
    private void initVideo(final CameraInfo camera) {
        if (camera == null) {
            return;
        }

        // Type 1 does not set p2pUrl, so it keeps any earlier value.
        final int cameraType = camera.getCameraType();
        if (cameraType == 0) {
            //P2P摄像头
            this.p2pUrl = "p2p.camera-cloud.example";
        }

        if (cameraType == 2) {
            //NAT摄像头
            this.p2pUrl = "nat.camera-cloud.example";
        }

        // Sets loading to true; the first stream frame then clears it and sends PLAYING once.
        showLoading();

        mExecutorService.submit(() -> {
            // (不）用于只要已分离，就不再执行播放代码
            if (release) {
                return;
            }

            if (cameraType == 0 || cameraType == 2) {
                // The stored id is reused while nonzero, so a repeated initVideo after a pause
                // skips the login.
                if (userId == 0) {
                    userId = CloudEyeAPI.loginP2P(p2pUrl, camera.getIpAddress(),
                            camera.getUsername(),
                            camera.getUserPassword(), 327685000);
                }

                // Registers this fragment as the target of StreamDataCallBack and
                // ExceptionHandleCallBack for this login.
                CloudEyeAPI.setStreamDataCallBack(userId, this);

                int channelNo = camera.getChannelNumber();
                boolean status = startRealPlay(userId, channelNo, currentStreamType, 1);
            } else if (cameraType == 1) {
                //萤石云摄像头
                Log.e(TAG, String.format("ID：%s 正在初始化萤石云", this.toString()));
                ezRealPlayManager.init(mySurfaceView, camera);
                EZOpenSDK.initLib(App.getInstance(), camera.getAppKey());
                ezRealPlayManager.start();
            }

            // 登陆失败
            if (cameraType == 0 || cameraType == 2) {
                // A loginP2P result of 0 is read as a failed login and shows the retry text; this
                // check runs after the play attempt.
                if (userId == 0) {
                    handler.sendEmptyMessage(LOGIN_FAIL);
                }
            }
        });
    }

    public boolean startRealPlay(long userId, int channelNo, int streamType, int streamFormat) {
        // The SDK takes the stream type before the channel number, which is the reverse of this
        // method's parameter order. Any failure is shown as LOGIN_FAIL.
        boolean status = CloudEyeAPI.realPlay(userId, streamType, channelNo, streamFormat);
        if (!status) {
            handler.sendEmptyMessage(LOGIN_FAIL);
        }
        return status;
    }

    public boolean stopRealPlay(long userId, int channelNo, int streamType, int streamFormat) {
        boolean status = CloudEyeAPI.stopRealPlay(userId, streamType, channelNo, streamFormat);
        // The decoder is stopped whatever status the SDK returns.
        if (mySurfaceView != null) mySurfaceView.stopDecoder();
        return status;
    }

    private boolean logout() {
        boolean status = false;
        if (userId != 0) {
            // userId is cleared only when the logout succeeds; after a failed logout the old id
            // stays and is reused by the next initVideo.
            if (status = CloudEyeAPI.logout(userId)) {
                userId = 0;
            }
        }
        return status;
    }

    public int StreamDataCallBack(long userId, long connect, byte[] frameHeadInfo, int frameHeadInfoLen, byte[] dwStreamData, int dwDataLen, Object reserved) {

        // Only the first frame after showLoading sends PLAYING; later frames find loading false.
        if (loading) {
            loading = false;
            handler.sendEmptyMessage(PLAYING);
        }

        // The buffer holds a StreamHead of StreamHead.LENGTH bytes followed by the payload, so a
        // 1000-byte buffer yields 1000 − StreamHead.LENGTH bytes to decode. Lengths come from the
        // array itself, not from dwDataLen.
        byte[] headInfo = Arrays.copyOfRange(dwStreamData, 0, StreamHead.LENGTH);
        StreamHead head = new StreamHead(headInfo);
        byte[] playData = Arrays.copyOfRange(dwStreamData, StreamHead.LENGTH, dwStreamData.length);

        // The frame value and play sequence are read as little-endian ints from frameHeadInfo
        // starting at offsets 7 and 11.
        int cFrame = Packet.byteArrayToInt_Little(frameHeadInfo, 7);
        int playSeq = Packet.byteArrayToInt_Little(frameHeadInfo, 11);


        // Only HiSilicon H.264 or H.265 RTP frames are decoded; frames with any other codec id are
        // dropped.
        if (head.getcCodecId() == ReplayVideoActivity.HISI_H264_RTP
                || head.getcCodecId() == ReplayVideoActivity.HISI_H265_RTP) {
            mySurfaceView.decode(playData, playData.length, head.getUsWidth(), head.getUsHeight(),
                    head.getcCodecId(), cFrame, playSeq);
        }
        return 0;
    }

    public void ExceptionHandleCallBack(long userId) {
        Log.e(TAG, String.format("ID：%s 实时预览发生异常，用户ID:" + userId, toString()));
        handler.sendEmptyMessage(LOGIN_FAIL);
    }

    /**
     * 改变视频分辨率 1 高清 2 流畅
     */
    public void changeQuality(int quality) {
        mExecutorService.submit(() -> {

            // For types 0 and 2 a failed restart leaves currentStreamType at the old value and
            // also shows the retry text through startRealPlay.
            if (storeCamera.getCameraType() == 0 || storeCamera.getCameraType() == 2) {
                // 先停止预览
                int channelNo = storeCamera.getChannelNumber();
                boolean status = stopRealPlay(userId, channelNo, currentStreamType, 1);
                // 再以新清晰度预览
                status = startRealPlay(userId, channelNo, quality, 1);
                if (status) {
                    currentStreamType = quality;
                }
            } else {
                if (quality == 1) {
                    //高清
                    ezRealPlayManager.setQuality(EZConstants.EZVideoLevel.VIDEO_LEVEL_HD);
                } else if (quality == 2) {
                    //流畅
                    ezRealPlayManager.setQuality(EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET);
                }
                // For the EZ path the value is stored even when it is neither 1 nor 2, although
                // setQuality is not called in that case.
                currentStreamType = quality;
            }

            // Posted after every attempt, whether or not the quality actually changed.
            EventBus.getDefault().post(new ChangeQualityType());
        });
    }

    public void playOrPauseVideo() {
        mExecutorService.submit(() -> {
            if (storeCamera.getCameraType() == 0 || storeCamera.getCameraType() == 2) {
                int channelNo = storeCamera.getChannelNumber();
                if (playing) {
                    stopRealPlay(userId, channelNo, currentStreamType, 1);
                } else {
                    startRealPlay(userId, channelNo, currentStreamType, 1);
                }
            } else {
                if (playing) {
                    ezRealPlayManager.stop();
                } else {
                    ezRealPlayManager.start();
                }
            }

            // The flag flips whatever the SDK calls returned, and the button is then shown or
            // hidden on the UI thread to match it.
            playing = !playing;
            // Skipped when the fragment is no longer attached and getContext() returns null.
            Activity context = (Activity) getContext();
            if (context != null) {
                context.runOnUiThread(() -> {
                    if (playing) {
                        //隐藏播放按钮
                        playButton.setVisibility(View.GONE);
                    } else {
                        //显示播放按钮
                        playButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

    }

    private void hideLoading() {
        // Clearing loading here also stops StreamDataCallBack from sending another PLAYING.
        loading = false;
        animation.cancel();
        ivLoading.clearAnimation();
        ivLoading.setVisibility(View.GONE);
    }

    private void showLoadingFail() {
        loading = false;
        animation.cancel();
        ivLoading.clearAnimation();
        ivLoading.setVisibility(View.GONE);
        tvLoadingFail.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        loading = true;
        ivLoading.setAnimation(animation);
        tvLoadingFail.setVisibility(View.GONE);
        ivLoading.setVisibility(View.VISIBLE);
        // The animation was set on ivLoading again just before, because hideLoading and
        // showLoadingFail clear it from the view.
        animation.start();
    }


    public static class InitHandler extends Handler {

        /**
         * A soft reference lets the fragment be collected while messages are still queued;
         * handleMessage then skips them.
         */
        SoftReference<VideoPreviewFragment> softReference;

        public InitHandler(VideoPreviewFragment fragment) {
            softReference = new SoftReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoPreviewFragment fragment = softReference.get();
            // Messages that arrive after the fragment is detached or being removed are dropped, so
            // views that are going away are never touched.
            if (fragment != null && !fragment.isDetached() && !fragment.isRemoving()) {
                switch (msg.what) {
                    case PLAYING: {
                        fragment.hideLoading();
                    }
                    break;
                    case LOGIN_FAIL: {
                        fragment.showLoadingFail();
                    }
                    break;
                }
            }
        }
    }
}
