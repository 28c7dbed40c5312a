/*
 * Plays back one day of recorded video from a camera and lets the user move through it on a time
 * ruler. CameraInfo's camera type picks the back end: types 0 and 2 log in to a CloudEyeAPI P2P
 * server and decode the pushed frames in StreamDataCallBack, while type 1 hands a time range to an
 * EZOpenSDK EZPlayer and polls its on-screen time once a second. mCurrentDate is the shared state:
 * its day sets the ruler's midnight origin and the file search range, and its time of day is where
 * play resumes. Blocking calls to either SDK run in submission order on a single-thread executor,
 * and results from worker threads reach the views through runOnUiThread. Changing the day or
 * dragging the ruler stops the running replay before a new one starts, and startMove keeps
 * playback from moving the ruler while the user drags it.
 */
package com.galsalor.emergency.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.p2p.cloudclientsdk.CloudEyeAPI;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.model.CameraInfo;
import com.galsalor.emergency.model.StreamHead;
import com.galsalor.emergency.ui.video.MySurfaceView;
import com.galsalor.emergency.ui.video.VideoPreviewFragment;
import com.galsalor.emergency.ui.video.ez.util.Packet;
import com.galsalor.emergency.widget.TimeRuleView;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.widget.CheckTextButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频回放
 */
public class ReplayVideoActivity extends BaseActivity implements SurfaceHolder.Callback, Handler.Callback {

    /**
     * 存储设备
     */
    private CameraInfo storeCamera;

    /**
     * 由萤石云SDK提供，视频取流能力及子能力
     */
    private EZPlayer mEZPlayer;
    /**
     * 用戶查詢历史的时间
     */
    private Date mCurrentDate = new Date();
    /**
     * 主线程
     */
    private Handler mHandler;
    /**
     * 屏幕方向的辅助类
     */
    private ScreenOrientationHelper mScreenOrientationHelper;
    /**
     * p2p取流的服务器
     */
    private String mP2PServer;
    /**
     * 用户名
     */
    private String mUsername;
    /**
     * 密码
     */
    private String password;
    /**
     * 设备序列
     */
    private String serialNo;
    /**
     * 通道
     */
    private int channelNo = -1;
    /**
     * 设备的方向
     */
    private int mOrientation;
    /**
     * 定时器，用来刷新当前时间戳
     */
    private TimerTask mTimerTask;// 主要用来拿播放的时间，异步线程不方便拿
    /**
     * Created on the first successful EZ playback and then kept; it runs mTimerTask every second
     * until onDestroy cancels it.
     */
    private Timer mTimer;
    /**
     * P2P session id from CloudEyeAPI.loginP2P; 0 means not logged in, and most P2P calls here
     * skip their work when it is 0.
     */
    private long handle;
    /**
     * Id returned by CloudEyeAPI.getResponse after a replay starts; p2pLogout passes it to
     * stopReplay to end that replay.
     */
    private int replayID;
    /**
     * Read and cleared on the stream thread, so only the first frame after it is set sends a
     * PLAYING message.
     */
    private volatile boolean loading = false;// 标记是否刚开始播放

    /**
     * 延时长度
     */
    private long intervaltime;
    /**
     * 延时时间校验
     */
    private long checkStartTime;
    /**
     * Together with checkStartTime, the stream timestamps in seconds of the first and latest
     * packet of the current 10-second check window; StreamDataCallBack compares their difference
     * with checkSeconds.
     */
    private long checkEndTime;
    /**
     * 标记，一个校验完成后再进行新的校验
     */
    private boolean check = true;
    /**
     * 校验间隔
     */
    private static final double checkSeconds = 10.0;

    /**
     * Root layout that the portrait and landscape constraint sets are applied to on rotation.
     */
    private ConstraintLayout constraintLayout;
    /**
     * Cloned from the portrait and landscape layouts in initUIComponent, so a rotation repositions
     * the existing views without inflating a new layout.
     */
    private ConstraintSet portraitConstraintSet = new ConstraintSet();
    private ConstraintSet landConstraintSet = new ConstraintSet();

    /**
     * Intent extra key for the serialized CameraInfo that getExtraParams reads.
     */
    public static final String CAMERAINFO = "CameraInfo";
    /**
     * Key of the Date that onActivityResult reads from the calendar result.
     */
    public static final String CURRENTDATE = "CURRENTDATE";
    private SurfaceHolder surfaceHolder;

    private static final String TAG = ReplayVideoActivity.class.getSimpleName();

    /**
     * A single worker thread: login, replay requests and file searches run one at a time in
     * submission order off the UI thread, so a stop queued before a start finishes first.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * 拖动条
     */
    TimeRuleView mTimeRuleView;
    AppCompatImageView mNavigationBack;
    /**
     * 播放view
     */
    MySurfaceView mMySurfaceView;
    AppCompatButton mDateButton;
    AppCompatImageButton mNextButton;
    AppCompatImageButton mPreviousButton;
    AppCompatTextView mTimestampTextView;
    /**
     * 播放暂停按钮
     */
    AppCompatImageView mPauseImageView ;

    /**
     * Full-screen toggle handed to ScreenOrientationHelper.
     */
    private CheckTextButton mCheckTextButton;


    AppCompatImageView mPortraitImageView;

    /**
     * Set by the ruler's onScroll while the user drags and cleared only when a P2P replay or EZ
     * playback starts successfully; while it is set, neither the timer task nor StreamDataCallBack
     * moves the ruler.
     */
    private boolean startMove = false;
    /**
     * 当前状态，是否正在播放
     */
    private boolean playing = false;

    /**
     * Recorded segments in seconds since midnight of mCurrentDate, shown on the ruler;
     * findFileFromYsy rebuilds this list and setTimePartArray replaces it.
     */
    private List<TimeRuleView.TimePart> mTimeParts = new ArrayList<>();

    /**
     * Codec ids compared with StreamHead's codec id; only HISI_H264_RTP and HISI_H265_RTP frames
     * are decoded.
     */
    public static final int HISI_H264_RTP = 0x8;
    public static final int HISI_H264_RTP_PACK = 0x9;
    public static final int HISI_H265_RTP = 0x10;

    /**
     * Message code sent through handler on the first frame after loading is set.
     */
    public static final int PLAYING = 0X11;

    private VideoPreviewFragment.InitHandler handler;

    @Override
    protected void onRestart() {
        super.onRestart();
        // 重新注册屏幕旋转监听
        if (mScreenOrientationHelper != null)
            mScreenOrientationHelper.enableSensorOrientation();
    }

    @Override
    protected void onStop() {
        // The orientation listener is released in onStop and registered again in onRestart.
        super.onStop();
        // 注销屏幕旋转监听
        if (mScreenOrientationHelper != null)
            mScreenOrientationHelper.postOnStop();
    }

    @Override
    protected void onDestroy() {
        // Stops any running replay, logs out, releases the player and ends the executor and the
        // timer when the activity goes away.
        super.onDestroy();
        // Stops the current P2P replay through replayID before the session handle is logged out on
        // the next line.
        p2pLogout( handle);
        if (handle != 0) CloudEyeAPI.logout(handle);
        if (mEZPlayer != null) {
            mEZPlayer.release();
        }
        // shutdown lets tasks that are already queued finish but accepts no new ones.
        mExecutorService.shutdown();
        if (mTimer != null) {
            mTimer.cancel();
        }
        mScreenOrientationHelper = null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_replay_video;
    }


    SurfaceView mSurfaceView;

    /**
     * 截图
     */
    private AppCompatImageView mScreenshotImageView;

    /**
     * 后退
     */
    private AppCompatImageView mBackImageView;

    /**
     * 前进
     */
    private AppCompatImageView mForwardImageView;

    /**
     * 录屏
     */
    private AppCompatImageView mRecordingImageView ;

    @Override
    protected void initUIComponent() {
        mTimeRuleView = findViewById(R.id.time_ruler_view);
        mNavigationBack = findViewById(R.id.navigation_back);
        mMySurfaceView = findViewById(R.id.replay_surface_view);
        mDateButton = findViewById(R.id.date_button);
        mNextButton = findViewById(R.id.next_button);
        mPreviousButton = findViewById(R.id.previous_button);
        mTimestampTextView = findViewById(R.id.timestamp_text_view);
        mPauseImageView = findViewById(R.id.pause_imageview);
        mSurfaceView = findViewById(R.id.surface_view);
        mScreenshotImageView = findViewById(R.id.screenshot_imageview);
        mBackImageView = findViewById(R.id.back_imageview);
        mForwardImageView = findViewById(R.id.forward_imageview);
        mRecordingImageView = findViewById(R.id.recording_imageview);
        mPortraitImageView = findViewById(R.id.portrait_imageview);

        // The date starts as today, so the next-day button stays disabled until an earlier day is
        // chosen.
        mNextButton.setEnabled(false);

        mCheckTextButton = findViewById(R.id.fullscreen_textbutton);
        constraintLayout = findViewById(R.id.activity_replay_video);
        // Only the constraints of the landscape layout are taken here; onConfigurationChanged
        // applies them to the root layout.
        landConstraintSet.clone(this, R.layout.activity_replay_video_land);
        portraitConstraintSet.clone(this, R.layout.activity_replay_video);
        // Sensor-driven orientation starts here; onStop pauses it and onRestart enables it again.
        mScreenOrientationHelper = new ScreenOrientationHelper(ReplayVideoActivity.this, mCheckTextButton, null);
        mScreenOrientationHelper.enableSensorOrientation();
        // Runs on the Timer thread once a second during EZ playback: it reads the player's
        // on-screen time and turns it into seconds since midnight of mCurrentDate (14:30:00 gives
        // 52200), then moves the ruler and timestamp on the UI thread. It does nothing while the
        // user drags.
        mTimerTask = new TimerTask() { // 主要用来拿播放的时间，异步线程不方便拿
            @Override
            public void run() {
                if (startMove) return;
                Calendar mCalendar = mEZPlayer.getOSDTime();
                if (mCalendar != null) {
                    final long time = (mCalendar.getTimeInMillis() / 1000 - getTimeStampOfStartOfDay(mCurrentDate));
                    runOnUiThread(() -> {
                        // Only positive offsets are applied, so a time at or before midnight of
                        // mCurrentDate leaves the ruler and mCurrentDate unchanged.
                        if (time > 0) {
                            mTimeRuleView.setCurrentTime((int) time);
                            // mCurrentDate follows the played time, so pause, resume and a change
                            // of day all start from here.
                            mCurrentDate = new Date(mCalendar.getTimeInMillis());
                            updateTimeStampTextView();
                        }
                    });
                }
            }
        };
        // 默认日期为当前日期
        updateDateLabel(mCurrentDate);
        // UI初始化
        setupView();
    }

    /**
     * 状态栏颜色
     *
     * @return
     */
    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(ReplayVideoActivity.this);
    }

    @Override
    protected void setListener() {
        mRecordingImageView.setOnClickListener(view -> showToast("待开发"));
        // 截图
        mScreenshotImageView.setOnClickListener(view -> showToast("待开发"));
        // 后退
        mBackImageView.setOnClickListener(view -> showToast("待开发"));
        // 前进
        mForwardImageView.setOnClickListener(view -> showToast("待开发"));
        mPortraitImageView.setOnClickListener(view -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

        // Toggles replay for the camera's back end; camera type -1 has no back end and the click
        // is ignored.
        mPauseImageView.setOnClickListener(v -> {
            int type = storeCamera.getCameraType();
            if (type == -1) return;

            if (type == 2 || type == 0) {
                if (playing) {
                    // Stops only the replay stream; the P2P session and handle stay, so resuming
                    // needs no new login.
                    if (handle != 0) p2pLogout(handle);
                } else {
                    // Resumes from mCurrentDate in epoch seconds, which StreamDataCallBack keeps
                    // at the time of the last decoded frame.
                    long start = mCurrentDate.getTime() / 1000;
                    replayVideo(start);
                }
            } else if (type == 1) {
                if (playing) {
                    stopPlayBack();
                } else {
                    // EZ playback resumes from mCurrentDate and runs to 23:59:59 of the same day.
                    Calendar start = Calendar.getInstance();
                    start.setTime(mCurrentDate);

                    Calendar end = Calendar.getInstance();
                    end.setTime(mCurrentDate);
                    end.set(Calendar.HOUR_OF_DAY, 23);
                    end.set(Calendar.MINUTE, 59);
                    end.set(Calendar.SECOND, 59);
                    startPlayBack(start, end);
                }
            }
        });

        mTimeRuleView.setOnTimeChangedListener(new TimeRuleView.OnTimeChangedListener() {

            @Override
            public void onScroll() {
                // Marks the drag, so playback stops moving the ruler away from the user's position
                // until a new replay starts.
                startMove = true;
            }

            @Override
            public void onTimeChanged(int x) {
                int type = storeCamera.getCameraType();
                if (type == -1) return;
                long time = x + getTimeStampOfStartOfDay(mCurrentDate);
                mCurrentDate = new Date(time * 1000L);
                updateTimeStampTextView();
                if (type == 2 || type == 0) {
                    // The old replay is stopped and the new one started on the executor, in that
                    // order, off the UI thread.
                    mExecutorService.execute(() -> {
                        if (handle != 0) {
                            p2pLogout(handle);
                        }
                        replayVideo(time);
                    });
                } else if (type == 1) {
                    // EZ playback is stopped, then restarted from the dropped time to 23:59:59 of
                    // the same day.
                    mExecutorService.execute(() -> {
                        stopPlayBack();
                        Calendar start = Calendar.getInstance();
                        Calendar end = Calendar.getInstance();

                        start.setTime(mCurrentDate);

                        end.setTime(mCurrentDate);
                        end.set(Calendar.HOUR_OF_DAY, 23);
                        end.set(Calendar.MINUTE, 59);
                        end.set(Calendar.SECOND, 59);

                        startPlayBack(start, end);
                    });
                }
            }
        });

        mNavigationBack.setOnClickListener(v -> finish());

        mDateButton.setOnClickListener(v -> {
            Intent intent = new Intent(ReplayVideoActivity.this, CalendarActivity.class);
            // Passes the current selection in milliseconds so the calendar can open on it; the
            // chosen day comes back in onActivityResult.
            intent.putExtra("timeStamp", mCurrentDate.getTime());
            startActivityForResult(intent, CalendarActivity.REQUEST_CODE);
        });

        // 下一天
        mNextButton.setOnClickListener(v -> {
            // mCurrentDate is set before updateDate because the EZ file search reads mCurrentDate,
            // not its argument.
            Date selectDate = getSelectDate(1);
            mCurrentDate = selectDate;
            updateDate(selectDate);
            updateDateLabel(selectDate);
        });

        // 前一天
        mPreviousButton.setOnClickListener(v -> {
            Date selectDate = getSelectDate(-1);
            mCurrentDate = selectDate;
            updateDate(selectDate);
            updateDateLabel(selectDate);
        });

    }

    /**
     * 获取当前选中日期的前一天、后一天
     *
     * @param dayOffset : -1表示前一天，1表示后一天
     * @return selectDate
     */
    private Date getSelectDate(int dayOffset) {
        // Calendar.add rolls over months and years, so the last day of a month plus one gives the
        // first day of the next month; the time of day is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mCurrentDate);
        calendar.add(Calendar.DATE, dayOffset);
        return calendar.getTime();
    }

    /**
     * 更新时间戳textView
     */
    @SuppressLint("SimpleDateFormat")
    private void updateTimeStampTextView() {
        // Called from the timer and stream threads as well; the formatting and setText run on the
        // UI thread and read mCurrentDate at that moment.
        if (mCurrentDate == null) return;
        runOnUiThread(() -> {
            String modifiedDateStr = new SimpleDateFormat("HH:mm:ss").format(mCurrentDate);
            mTimestampTextView.setText(modifiedDateStr);
        });
    }

    /**
     * 更新日期
     */
    private void updateDate(Date date) {
        // Both buttons are enabled first, then next is disabled when the date is today, so that
        // button can't move the date past today.
        mNextButton.setEnabled(true);
        mPreviousButton.setEnabled(true);
        if (DateUtils.isToday(date.getTime())) {
            mNextButton.setEnabled(false);
        }
        int type = storeCamera.getCameraType();
        if (type == -1) return;

        if (type == 2 || type == 0) {
            mExecutorService.execute(() -> {
                if (handle != 0) {
                    p2pLogout(handle);
                }
                // P2P replay restarts at midnight of the chosen day, and the file search covers
                // that whole day.
                long start = getTimeStampOfStartOfDay(date);
                replayVideo(start);
                findFile(start);
            });
        } else if (type == 1) {
            mExecutorService.execute(() -> {
                // EZ playback is stopped, the new day's files are searched, then playback runs
                // from the date's time of day to 23:59:59.
                stopPlayBack();
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();

                start.setTime(date);

                end.setTime(date);
                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);

                // findFileFromYsy reads mCurrentDate, which every caller here sets to date before
                // calling updateDate.
                findFileFromYsy();
                startPlayBack(start, end);
            });
        }
    }


    @Override
    protected void getExtraParams() {
        // Without extras or a CameraInfo, storeCamera stays null.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            storeCamera = (CameraInfo) extras.getSerializable(CAMERAINFO);
            if (storeCamera != null) {
                mUsername = storeCamera.getUsername();
                password = storeCamera.getUserPassword();
                // The device serial used by both SDKs comes from CameraInfo's getIpAddress.
                serialNo = storeCamera.getIpAddress();
                int channel = storeCamera.getChannelNumber();
                // A channel of -1 leaves channelNo at -1, which makes P2P login, the P2P file
                // search and EZ player setup return early.
                if (channel != -1) {
                    channelNo = channel;
                }
            }
        }
    }

    /**
     * 横竖屏变化
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mOrientation = newConfig.orientation;
        // Landscape applies the landscape constraints and goes full screen; portrait restores the
        // portrait constraints and clears the full-screen flag.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateConstraints(landConstraintSet, R.layout.activity_replay_video_land);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateConstraints(portraitConstraintSet, R.layout.activity_replay_video);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏
        }
    }

    private void updateConstraints(ConstraintSet constraintSet, int id) {
        // Moves the existing views of the root layout to the positions held in the given set.
        constraintSet.applyTo(constraintLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 接收修改后的日期
        if (data == null) return;
        Bundle bundle = data.getExtras();
        if (null == bundle) return;

        // A Date under CURRENTDATE switches the day: playback and the file search restart for that
        // day and the date label is updated.
        Date modifiedDate = (Date) bundle.get(CURRENTDATE);
        if (modifiedDate != null) {
            mCurrentDate = modifiedDate;
            updateDate(mCurrentDate);
            updateDateLabel(mCurrentDate);
        }
    }


    /**
     * 更新日期label
     *
     * @param date : 日期
     */
    @SuppressLint("SimpleDateFormat")
    private void updateDateLabel(Date date) {
        if (null == date) return;
        // Shows only the day; the time of day is left to the timestamp view.
        String modifiedDateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
        mDateButton.setText(modifiedDateStr);
    }


    /**
     * 初始化
     */
    public void setupView() {
        // Called from initUIComponent after the date label is set; camera type picks which back
        // end is prepared.
        int type = storeCamera.getCameraType();
        if (type == -1) return;

        if(type == 2 || type == 0) {
            // Types 2 and 0 differ only in which P2P server they log in to.
            if(type == 2) {
                mP2PServer = "nat.xiaoding110.com";
            } else {
                mP2PServer = "p2p.xiaoding110.com";
            }
            setupVideoPlayer();
            // Login blocks, so it runs on the executor, and replay then starts from midnight of
            // the current day.
            mExecutorService.execute(() -> {
                long start = getTimeStampOfStartOfDay(mCurrentDate);
                loginP2PServer(start);
            });
        } else if (type == 1) {
            setupYsyVideoPlayer();
        }
    }

    /**
     * 初始化萤石云视频
     */
    public void setupYsyVideoPlayer() {

        // The surface callback is registered even when no player is created below; surfaceCreated
        // then only stores the holder.
        surfaceHolder = mMySurfaceView.getHolder();
        surfaceHolder.addCallback(this);

        String devSerial = storeCamera.getIpAddress();
        if (devSerial == null || channelNo == -1) return;

        // Created only when a serial and a channel are known; otherwise mEZPlayer stays null and
        // no playback starts here.
        mEZPlayer = EZOpenSDK.getInstance().createPlayer(devSerial, channelNo);
        mHandler = new Handler(this);
        // Player messages go to handleMessage, which returns false for all of them.
        mEZPlayer.setHandler(mHandler);


        // The device search blocks, so it runs on the executor before playback of the whole day,
        // 00:00:00 to 23:59:59.
        mExecutorService.submit(() -> {
            findFileFromYsy();
            final Calendar start = Calendar.getInstance();
            start.setTime(mCurrentDate);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);

            final Calendar end = Calendar.getInstance();
            end.setTime(mCurrentDate);
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
            startPlayBack(start, end);

        });
    }

    /**
     * 初始化安心点视频
     */
    public void setupVideoPlayer() {

    }

    /**
     * 登录安心点云平台
     */
    private void loginP2PServer(long startTime) {
        Log.i("startTime", startTime+"");
        // A missing server, serial, user name or channel skips login and leaves handle at 0.
        if (mP2PServer == null || serialNo == null || mUsername == null || channelNo == -1) return;
        // loginP2P blocks until it returns a session handle; 0 means the login failed.
        handle = CloudEyeAPI.loginP2P(mP2PServer, serialNo, mUsername, password, 5000);
        if (handle != 0) {
            Log.i("myReplay", "登录成功handle == " + handle);
            // The stream callback is set before replay starts so the replay's frames have a
            // receiver from the start; the day's files are searched after that.
            setStreamCallBack();
            replayVideo(startTime);
            findFile(startTime);
        } else {
            Log.i("myReplay", "登录失败handle == " + handle);
        }
    }

    /**
     * 安心点回放请求
     *
     * @param startTime 回放开始时间
     */
    private void replayVideo(long startTime) {
        // On success the ruler leaves drag mode and the pause icon is shown.
        if (CloudEyeAPI.replay(handle, 1, channelNo, startTime, 2)) {
            Log.i("myReplay", "回放开启成功");
            playing = true;
            startMove = false;

            runOnUiThread(() -> mPauseImageView.setImageResource(R.drawable.replay_control_pause));
            // The response id is kept for stopReplay; a value of 0 or less is only logged, and
            // playing stays true.
            replayID = CloudEyeAPI.getResponse();
            if (replayID > 0) {
                Log.i("myReplay", "获取回放响应成功replayId == " + replayID);
            } else {
                Log.i("myReplay", "获取回放响应失败replayId== " + replayID);
            }
        } else {
            Log.i("myReplay", "回放开启失败");
        }
    }

    /**
     * 设置视频回调
     */
    private void setStreamCallBack() {
        if (handle == 0) return;
        // Registers this activity as the session's stream-data receiver; frames then arrive in
        // StreamDataCallBack.
        boolean isSuccess = CloudEyeAPI.setStreamDataCallBack(handle, ReplayVideoActivity.this);
        if (isSuccess) {
            Log.i("myReplay", "设置回放流回调成功");
        } else {
            Log.i("myReplay", "设置回放流回调失败");
        }
    }

    /**
     * 查找设备/存储卡上录像文件
     *
     * @param start
     */
    private void findFile(long start) {
        if (handle == 0 || channelNo == -1) return;
        // Searches from start through start + 86399 seconds, one full day when start is midnight:
        // midnight + 86399 is 23:59:59.
        CloudEyeAPI.findFile(handle, (byte) -1, channelNo, start, start + 24 * 60 * 60 - 1, 1);
    }

    /**
     * 接收萤石云录像文件信息
     *
     */
    private void findFileFromYsy() {
        // The device search blocks, so every caller here runs this on the executor.
        List<EZDeviceRecordFile> findFile = null;

        final Calendar start = Calendar.getInstance();
        start.setTime(mCurrentDate);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);

        final Calendar end = Calendar.getInstance();
        end.setTime(mCurrentDate);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        try {
            // The search spans 00:00:00 to 23:59:59 of mCurrentDate's day.
            findFile = EZOpenSDK.getInstance().searchRecordFileFromDevice(serialNo, channelNo, start, end);
        } catch (BaseException e) {
            e.printStackTrace();
        }

        // When the search fails or throws, the ruler is emptied, so no other day's parts stay on it.
        if (findFile == null) findFile = new ArrayList<>();

        // The shared list is cleared and refilled on the worker thread, then handed to the ruler
        // on the UI thread.
        mTimeParts.clear();
        for (int i = 0; i < findFile.size(); i++) {
            EZDeviceRecordFile recordFile = findFile.get(i);
            TimeRuleView.TimePart part = new TimeRuleView.TimePart();
            // Record times become seconds since midnight of mCurrentDate: a file from 08:00:00 to
            // 08:30:00 gives 28800 to 30600, and a file that began the day before is clamped to 0.
            int startTime = (int) (recordFile.getStartTime().getTime().getTime() / 1000 - getTimeStampOfStartOfDay(mCurrentDate));
            int endTime = (int) (recordFile.getStopTime().getTime().getTime() / 1000 - getTimeStampOfStartOfDay(mCurrentDate));
            startTime = startTime <= 0 ? 0 : startTime;
            endTime = endTime <= 0 ? 0 : endTime;
            part.startTime = startTime;
            part.endTime = endTime;
            mTimeParts.add(part);
        }
        runOnUiThread(() -> mTimeRuleView.setTimePartList(mTimeParts));
    }


    /**
     * 开启萤石云回放
     *
     * @param start
     */
    private void startPlayBack(Calendar start, Calendar end) {
        // playing, startMove and the icon change only when the player reports a successful start.
        if(mEZPlayer.startPlayback(start, end)){
            playing = true;
            startMove = false;
            // A TimerTask can be scheduled only once, so the timer and its task start on the first
            // successful playback and are reused after that, polling every 1000 ms.
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.schedule(mTimerTask, 0, 1000);
            }
            runOnUiThread(() -> mPauseImageView.setImageResource(R.drawable.replay_control_pause));
        }
    }

    /**
     * 停止播放回放
     */
    private void stopPlayBack() {
        // State and icon change only when the player reports that the stop succeeded.
        if (mEZPlayer.stopPlayback()) {
            playing = false;
            runOnUiThread(() -> mPauseImageView.setImageResource(R.drawable.replay_control_play));
        }
    }

    /**
     * 关闭回放
     */
    public void p2pLogout(long handle) {
        // The parameter shadows the field; 0 means no session, so nothing is stopped.
        if (handle != 0) {
            // Ends the replay named by replayID; the session handle stays valid for a later
            // replay.
            boolean isStopSuccess = CloudEyeAPI.stopReplay(handle, replayID);
            if (isStopSuccess) {
                Log.i("myReplay", "关闭回放成功replayId == " + replayID);
                playing = false;
                runOnUiThread(() -> mPauseImageView.setImageResource(R.drawable.replay_control_play));
            } else {
                Log.i("myReplay", "关闭回放失败replayId == " + replayID);
            }
        }
    }

    /**
     * Reads two bytes at offset as an unsigned big-endian 16-bit value: 0x01, 0x02 gives 258.
     */
    public int bytesToInt2(byte[] src, int offset) {
        return ((src[offset] & 0xFF) << 8)
                | (src[offset + 1] & 0xFF);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returns false, so messages from the EZ player are not handled here.
        return false;
    }

    /**
     * 数据回调接口
     */
    public int StreamDataCallBack(long handle, long timeStamp, byte[] head,
                                  int headLength, byte[] videoData, int dataSize, Object userData) {

        if (loading) {
            loading = false;
            handler.sendEmptyMessage(PLAYING);
        }

        try {
            // intervaltime is the sleep in milliseconds before each packet, starting at 30; every
            // 10 seconds the change in stream time is compared with checkSeconds and the sleep is
            // rescaled.
            intervaltime = intervaltime == 0 ? 30 : intervaltime;
            checkEndTime = timeStamp;
            // check lets only one 10-second window run at a time; the delayed check sets it back
            // to true when it finishes.
            if (check) {
                check = false;
                checkStartTime = timeStamp;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted on the UI thread's looper so the check runs 10000 ms later, the
                        // same span as checkSeconds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                long checkTime = checkEndTime - checkStartTime;
                                // No stream time passed in 10 seconds, so the sleep is cut to a
                                // fifth: 30 becomes 6.
                                if (checkTime == 0L) {
                                    intervaltime = intervaltime / 5;
                                } else if (checkTime == checkSeconds) {
                                    Log.i("videoCallback", "时间校验完成");
                                } else if (checkTime < 0) {
                                    Log.i("videoCallback", "异常，" + "checkStartTime == " + checkStartTime + ",checkEndTime == " + checkEndTime);
                                } else if(checkTime < 300) {
                                    double param1 = 0.0;
                                    if (checkTime > checkSeconds) {
                                        param1 = checkSeconds / checkTime;
                                    } else {
                                        param1 = checkTime / checkSeconds;
                                    }
                                    double param2 = 0.5 * (1 - param1);
                                    intervaltime = (long) (intervaltime * Math.pow(checkTime / checkSeconds, 1 + param2));
                                    Log.i("videoCallback", "checkTime == " + checkTime + ",param == " + param2 + ",intervaltime == " + intervaltime);
                                }
                                check = true;
                            }
                        }, 10000); // 时间校验
                    }
                });
            }
            Log.i("videoDelay", "延时时间 == " + intervaltime);
            // Capped at 200 ms; the sleep blocks this callback before the packet is decoded, which
            // is how the playback speed is paced.
            intervaltime = intervaltime > 200 ? 200 : intervaltime;
            if (intervaltime > 0) {
                Thread.sleep(intervaltime);
            }

            // videoData starts with a StreamHead of StreamHead.LENGTH bytes; the rest of the array
            // is the encoded frame.
            byte[] bs = Arrays.copyOfRange(videoData, 0, StreamHead.LENGTH);
            StreamHead streamHead = new StreamHead(bs);
            byte[] frame = Arrays.copyOfRange(videoData, StreamHead.LENGTH, videoData.length);
            // A second width and height pair is read from head as little-endian ints at offsets 7
            // and 11; the decoder receives both pairs.
            final int usWidth = Packet.byteArrayToInt_Little(head, 7);
            final int usHeight = Packet.byteArrayToInt_Little(head, 11);

            // Frames with any other codec id are dropped without updating the time.
            if (streamHead.getcCodecId() == HISI_H264_RTP || streamHead.getcCodecId() == HISI_H265_RTP) {
                // timeStamp is in epoch seconds; mCurrentDate follows the last decoded frame, and
                // pause and resume use it.
                mCurrentDate = new Date(timeStamp * 1000);
                updateTimeStampTextView();
                if (!startMove) {
                    int time = (int) timeStamp - (int) getTimeStampOfStartOfDay(mCurrentDate);
                    // A time more than 30 seconds into its minute is rounded up to the next
                    // minute: 3645 becomes 3660, while 3620 stays.
                    time = time % 60 > 30 ? time + (60 - time % 60) : time;
                    int finalTime = time;
                    runOnUiThread(() -> mTimeRuleView.setCurrentTime(finalTime));
                }
                mMySurfaceView.decode(frame, frame.length, streamHead.getUsWidth(), streamHead.getUsHeight(), streamHead.getcCodecId(), usWidth, usHeight);
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("ID：%s 解码时发生错误", this.toString()), e);
        }
        return 0;
    }


    /**
     * 设置录像时间段
     */
    public void setTimePartArray(int len, long[] stime, long[] etime) {
        // Fills the ruler from parallel arrays of epoch-second start and end times, reading len
        // entries from each.
        if (mCurrentDate == null) return;
        mTimeParts = new ArrayList<>(len);
        long start = getTimeStampOfStartOfDay(mCurrentDate);
        mTimeParts.clear();
        // The ruler first gets an empty list, then the filled list at the end.
        mTimeRuleView.setTimePartList(mTimeParts);
        for (int i = 0; i < len; i++) {
            TimeRuleView.TimePart part = new TimeRuleView.TimePart();
            // A start one hour after midnight of mCurrentDate gives 3600; times before that
            // midnight clamp to 0.
            int startTime = (int) (stime[i] - start);
            int endTime = (int) (etime[i] - start);
            startTime = startTime <= 0 ? 0 : startTime;
            endTime = endTime <= 0 ? 0 : endTime;
            part.startTime = startTime;
            part.endTime = endTime;
            mTimeParts.add(part);
        }
        mTimeRuleView.setTimePartList(mTimeParts);
    }

    /**
     * Returns midnight of onlyDate's day in local time as epoch seconds; the millisecond field is
     * not reset, but dividing by 1000 drops it.
     */
    private long getTimeStampOfStartOfDay(Date onlyDate) {
        Calendar start = Calendar.getInstance();
        start.setTime(onlyDate);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        return start.getTime().getTime() / 1000;
    }

    /**
     * Returns 23:59:59 of onlyDate's day in local time as epoch seconds.
     */
    private long getTimeStampOfEndOfDay(Date onlyDate) {
        Calendar start = Calendar.getInstance();
        start.setTime(onlyDate);
        start.set(Calendar.HOUR_OF_DAY, 23);
        start.set(Calendar.MINUTE, 59);
        start.set(Calendar.SECOND, 59);
        return start.getTime().getTime() / 1000;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Hands the new surface to the EZ player when one exists; the holder is kept either way.
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(surfaceHolder);
        }
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the player from the surface that is going away before the holder is dropped.
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(null);
        }
        surfaceHolder = null;
    }

    private void checkTime() {
    }

}
