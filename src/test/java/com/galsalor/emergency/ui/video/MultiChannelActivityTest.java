/*
 * Tests the store video screen: its pages, decoding, retry on failed login, switching between
 * single and multi view, tile selection, quality, play and pause, and full screen. setUp registers
 * a fake AVC decoder with ShadowMediaCodec, which records the first input frame and the last
 * configured width so tests can see what the screen feeds the decoder. open() starts
 * MultiChannelActivity for a MonitorItem with a given store id. tearDown ends that activity and
 * removes the codecs. Helpers fetch pager pages by the tags of VideoFragmentPagerAdapter. They
 * also read a preview's private camera executor through reflection and can block it with a latch,
 * which stands in for a slow camera call.
 */
package com.galsalor.emergency.ui.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaFormat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsalor.emergency.R;
import com.galsalor.emergency.ServerRule;
import com.galsalor.emergency.model.CameraInfo;
import com.galsalor.emergency.model.MonitorItem;
import com.galsalor.emergency.ui.adapter.VideoFragmentPagerAdapter;
import com.galsalor.emergency.ui.main.ReplayVideoActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static com.galsalor.emergency.ServerRule.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultiChannelActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private ActivityController<MultiChannelActivity> controller;
    private MultiChannelActivity activity;
    /** 解码器收到的第一帧与最近一次配置的宽度 */
    private final AtomicReference<byte[]> firstInput = new AtomicReference<>();
    private final AtomicInteger configuredWidth = new AtomicInteger();

    @Before
    public void setUp() {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(16384, 16384,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        byte[] frame = new byte[in.remaining()];
                        in.get(frame);
                        // compareAndSet keeps only the first frame; tests set the reference back
                        // to null to catch the next frame.
                        firstInput.compareAndSet(null, frame);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, android.media.MediaCrypto crypto, int flags) {
                        // Each configure overwrites the width, so a decoder rebuilt for another
                        // resolution shows up here.
                        configuredWidth.set(format.getInteger(MediaFormat.KEY_WIDTH));
                    }
                }));
        server.loginDefaultUser();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // controller is null when open() never ran. Otherwise the activity is taken through
            // destroy before the codecs are removed.
            controller.pause().stop().destroy();
        }
        // Removes the decoder that setUp added, so each test registers its own.
        ShadowMediaCodec.clearCodecs();
    }

    private void open(int storeId) {
        MonitorItem item = new MonitorItem();
        item.setId(storeId);
        // The title bar shows this name, "门店" followed by the store id.
        item.setName("门店" + storeId);
        Intent intent = new Intent().putExtra(MultiChannelActivity.MONITOR_ITEM, item);
        controller = Robolectric.buildActivity(MultiChannelActivity.class, intent).setup();
        activity = controller.get();
    }

    private TextView pageNumber() {
        return activity.findViewById(R.id.tvPageNumber);
    }

    private void waitForPages(String counter) {
        waitUntil(() -> counter.equals(pageNumber().getText().toString()));
    }

    private void waitUntilLoaded() {
        // Takes the dialog that is newest when the call is made and waits for it to hide, so it
        // must be called while the loading dialog is still the latest.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
    }

    private Fragment page(int page, boolean multi) {
        // The multi flag is part of the tag, so the single and multi fragments for the same
        // position are found apart.
        return activity.getSupportFragmentManager()
                .findFragmentByTag(VideoFragmentPagerAdapter.makeFragmentName(R.id.vpContent, page, multi));
    }

    private View tile(int page, boolean multi, int container) {
        return page(page, multi).getView().findViewById(container);
    }

    private VideoPreviewFragment preview(int page) {
        // The first child fragment of a single-view page is the preview that plays its camera.
        return (VideoPreviewFragment) page(page, false).getChildFragmentManager().getFragments().get(0);
    }

    /** 画面的摄像头调用线程 */
    private static ExecutorService sdkThread(VideoPreviewFragment preview) {
        // Reads the private field mExecutorService that the preview uses for camera calls.
        return ReflectionHelpers.getField(preview, "mExecutorService");
    }

    /** 让摄像头调用线程忙着（如一次慢的登录），直到返回的闸门打开 */
    private static CountDownLatch busy(VideoPreviewFragment preview) {
        CountDownLatch gate = new CountDownLatch(1);
        // The submitted task blocks one executor thread until the latch is counted down.
        sdkThread(preview).submit(() -> {
            gate.await();
            return null;
        });
        return gate;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted, so views and popups are up to date when the
        // helper returns.
        shadowOf(activity.getMainLooper()).idle();
    }

    private void chooseQuality(int button) {
        click(R.id.flDefinition);
        // The quality menu opens as a popup window, and the button is clicked inside its content
        // view.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    private int qualityIcon() {
        ImageView icon = activity.findViewById(R.id.iv_quality);
        // getCreatedFromResId gives the resource the current drawable was loaded from, which tells
        // the quality icons apart.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void camerasBuildPagesAndTheVisibleTileStreams() {
        open(101);
        assertEquals("门店101", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // Store 101 has six cameras, so single view shows six pages.
        waitForPages("1/6");
        View spinner = tile(0, false, R.id.flVideoContainer1).findViewById(R.id.ivLoading);
        // The spinner is gone and the decoder has received a frame, so the visible tile is
        // streaming.
        waitUntil(() -> spinner.getVisibility() == View.GONE && firstInput.get() != null);
        // 解码器收到的是整帧 Annex-B 数据（不含 36 字节帧头，也没有多余字节）
        byte[] frame = firstInput.get();
        // The first five bytes must be exactly this start sequence, with no header before it.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, Arrays.copyOf(frame, 5));
        // The decoder is configured with a width of 640 for the first stream.
        assertEquals(640, configuredWidth.get());
    }

    @Test
    public void failedLoginShowsTheRetryText() {
        open(0);
        // Gson accepts the unquoted keys. The camera is built by hand and added as its own tile on
        // store 0, outside the pager.
        CameraInfo camera = new Gson().fromJson("{cameraType:0,channelNumber:1,ipAddress:'P2P0001',username:''}", CameraInfo.class);
        VideoPreviewFragment tile = new VideoPreviewFragment();
        tile.setStoreCamera(camera);
        tile.setTargetPageIndex(0);
        // commitNow attaches the fragment at once, so getView() is not null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, tile).commitNow();
        View failText = tile.getView().findViewById(R.id.tvLoadingFail);
        waitUntil(() -> failText.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tile.getView().findViewById(R.id.ivLoading).getVisibility());
        // 点击重试：重新显示加载中，再次失败
        failText.performClick();
        // The click hides the fail text right away, and it shows again after the retry fails.
        assertEquals(View.GONE, failText.getVisibility());
        waitUntil(() -> failText.getVisibility() == View.VISIBLE);
    }

    @Test
    public void singleMultiSwitchChecksTheCameras() {
        // Store 999 yields no cameras, so switching to multi view gives the "not found" toast.
        open(999);
        waitUntilLoaded();
        click(R.id.flMultiChannel);
        assertEquals("未能找到摄像头信息", ShadowToast.getTextOfLatestToast());
        // open() replaces controller, and tearDown only destroys the last one, so the first
        // activity is ended here.
        controller.pause().stop().destroy();

        open(102);
        waitForPages("1/1");
        click(R.id.flMultiChannel);
        assertEquals("该店铺只有一个摄像头", ShadowToast.getTextOfLatestToast());
        // 回到界面会重新加载，同一个摄像头不能被重复计入
        controller.pause().resume();
        waitUntilLoaded();
        // Resetting the toasts makes sure the next assertion sees a toast from the new click and
        // not the old one.
        ShadowToast.reset();
        click(R.id.flMultiChannel);
        assertEquals("该店铺只有一个摄像头", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void multiModeSelectsTheCameraOfTheTappedTileOnPage2() {
        open(101);
        waitForPages("1/6");
        click(R.id.flMultiChannel);
        // In multi view the six cameras fit on two pages.
        assertEquals("1/2", pageNumber().getText().toString());
        ImageView modeIcon = activity.findViewById(R.id.ivMultiChannel);
        // In multi view the mode button shows the single-screen icon.
        assertEquals(R.drawable.video_control_single_screen_selector, shadowOf(modeIcon.getDrawable()).getCreatedFromResId());
        ((ViewPager) activity.findViewById(R.id.vpContent)).setCurrentItem(1);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("2/2", pageNumber().getText().toString());
        tile(1, true, R.id.flVideoContainer2).performClick();
        // Tapping a tile opens the control dialog tagged "多通道控制". Its playback button starts
        // ReplayVideoActivity with the camera of that tile.
        activity.getSupportFragmentManager().findFragmentByTag("多通道控制").getView().findViewById(R.id.flPlayBack).performClick();
        Intent replay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplayVideoActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("NAT101006", ((CameraInfo) replay.getSerializableExtra("CameraInfo")).getIpAddress());
    }

    @Test
    public void qualityChangeUpdatesTheIconForEzvizAndP2P() throws InterruptedException {
        open(101);
        waitForPages("1/6");
        // 第 3 个摄像头是萤石云摄像头
        ViewPager pager = activity.findViewById(R.id.vpContent);
        pager.setCurrentItem(2);
        shadowOf(activity.getMainLooper()).idle();
        View ezSpinner = tile(2, false, R.id.flVideoContainer1).findViewById(R.id.ivLoading);
        waitUntil(() -> ezSpinner.getVisibility() == View.GONE);
        chooseQuality(R.id.quality_hd_btn);
        waitUntil(() -> qualityIcon() == R.mipmap.xd_android_video_quality_high_highlight);
        chooseQuality(R.id.quality_flunet_btn);
        // Choosing the fluent quality switches the icon back to the normal one.
        waitUntil(() -> qualityIcon() == R.mipmap.xd_android_video_quality_normal_highlight);

        pager.setCurrentItem(0);
        shadowOf(activity.getMainLooper()).idle();
        View p2pSpinner = tile(0, false, R.id.flVideoContainer1).findViewById(R.id.ivLoading);
        waitUntil(() -> p2pSpinner.getVisibility() == View.GONE);
        chooseQuality(R.id.quality_hd_btn);
        waitUntil(() -> qualityIcon() == R.mipmap.xd_android_video_quality_high_highlight);
        // 高清码流分辨率更大，解码器按新的宽度重建
        waitUntil(() -> configuredWidth.get() == 1280);
        // 离开再回到界面，仍以高清码流重新播放
        controller.pause().stop();
        // The pause lets the stop work settle before the width is cleared, so a configure from
        // before the stop can't land after the reset.
        Thread.sleep(500);
        configuredWidth.set(0);
        controller.restart().start().resume();
        // The test waits for any new configure and then requires 1280, so the restarted stream
        // keeps the HD choice.
        waitUntil(() -> configuredWidth.get() != 0);
        assertEquals(1280, configuredWidth.get());
        assertEquals(R.mipmap.xd_android_video_quality_high_highlight, qualityIcon());
    }
    @Test
    public void playPausesTheTileAndThePlayButtonResumesIt() {
        open(102);
        waitForPages("1/1");
        View tile = tile(0, false, R.id.flVideoContainer1);
        waitUntil(() -> tile.findViewById(R.id.ivLoading).getVisibility() == View.GONE);
        ImageView icon = activity.findViewById(R.id.play_or_pause_video);
        click(R.id.flPlay);
        // Pausing switches the control icon to the play selector, and the tile then shows its play
        // button.
        assertEquals(R.drawable.video_control_play_selector, shadowOf(icon.getDrawable()).getCreatedFromResId());
        View playButton = tile.findViewById(R.id.play_button);
        waitUntil(() -> playButton.getVisibility() == View.VISIBLE);
        // 播放排在摄像头线程上正在进行的调用之后
        CountDownLatch gate = busy(preview(0));
        playButton.performClick();
        // The control icon changes at once, but the tile's play button stays visible until the
        // blocked camera thread is freed.
        assertEquals(R.drawable.video_control_pause_selector, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, playButton.getVisibility());
        gate.countDown();
        waitUntil(() -> playButton.getVisibility() == View.GONE);
    }

    @Test
    public void aQuickPauseAndResumeWhileTheCameraIsBusyStreamsAgain() throws Exception {
        open(102);
        waitForPages("1/1");
        VideoPreviewFragment preview = preview(0);
        waitUntil(() -> firstInput.get() != null);
        // With the camera thread blocked, a quick pause and resume queue their camera calls behind
        // the busy task.
        CountDownLatch gate = busy(preview);
        controller.pause().resume();
        gate.countDown();
        // An empty task submitted and awaited with get() returns only after the executor has
        // reached it, and the sleep gives later steps time to finish.
        sdkThread(preview).submit(() -> null).get();
        Thread.sleep(300);
        // Clearing the frame and waiting for a new one shows that streaming really started again
        // after the quick pause and resume.
        firstInput.set(null);
        waitUntil(() -> firstInput.get() != null);
    }

    @Test
    public void fullScreenBackAndStoreInfo() {
        open(101);
        waitForPages("1/6");
        click(R.id.flFullScreen);
        // Full screen asks for landscape. The qualifier change plus configurationChange then
        // rotate the activity, which shows the full-screen title and hides the tile container.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlFullTitle).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
        activity.onBackPressed();
        // Back in full screen returns to portrait instead of finishing the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());

        click(R.id.ivInfo);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The store detail screen receives the store id, here 101.
        assertEquals(101, detail.getIntExtra("storeId", -1));
        activity.onBackPressed();
        // A second back, no longer in full screen, finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
