/*
 * Decodes compressed video frames pushed in by callers and draws them on this view's surface with
 * a MediaCodec. The SurfaceHolder callbacks track the surface's lifetime in surface and isDestroy.
 * decode builds the codec through initDecoder on its first frame, feeds one buffer per call and
 * renders every output frame that is ready. stopDecoder releases the codec and nulls it, which
 * makes the next decode call rebuild it; a recreated surface or a codec error gets a fresh decoder
 * this way.
 */
package com.galsalor.emergency.ui.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

/**
 * 视频解码界面
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder = null;
    private Context mContext;
    private SurfaceTexture mSurface;

    MediaFormat videoFormat = null;
    private MediaCodec videoDecoder = null;
    /**
     * Set while the surface is gone; initDecoder refuses to create a codec while it is true.
     */
    boolean isDestroy = false;
    /**
     * Set true while the decoder is being rebuilt after an IllegalStateException, and cleared by
     * initDecoder whether that rebuild succeeds or not.
     */
    boolean isRefresh = false;


    public MySurfaceView(Context context) {
        super(context);
        mContext = context;
        mHolder = getHolder();
        // The buffer is fixed at 1920x1080 whatever the view's layout size, and the view registers
        // itself for its own surface callbacks.
        mHolder.setFixedSize(1920, 1080);
        mHolder.setKeepScreenOn(true);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHolder.addCallback(this);


    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mHolder = getHolder();
        mHolder.setFixedSize(1920, 1080);
        mHolder.setKeepScreenOn(true);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHolder.addCallback(this);
    }

    private Surface surface = null;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A surface is taken only when none is held; surfaceDestroyed clears it so that a
            // recreated surface is picked up here.
            if (surface == null) {
                surface = holder.getSurface();
            }
            isDestroy = false;
            // An existing codec was configured against the earlier surface, so it is released and
            // the next decode call builds one for the current surface.
            if (videoDecoder != null) {
                stopDecoder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // isDestroy is raised before the 40 ms pause, so any initDecoder call from then on
            // returns without creating a codec while this one is torn down.
            isDestroy = true;
            Thread.sleep(40);
            if (surface != null) {
                surface = null;
                stopDecoder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDecoder(int picCodecType, int width, int height) {
        if (isDestroy) {
            return;
        }
        try {
            // Only codec types 8 ("video/avc", H.264) and 16 ("video/hevc", H.265) select a
            // decoder; for any other value nothing is created, and the exception that follows is
            // caught and printed.
            if (picCodecType == 8) {
                videoDecoder = MediaCodec.createDecoderByType("video/avc");
                videoFormat = MediaFormat.createVideoFormat("video/avc", width, height);
            } else if (picCodecType == 16) {
                videoDecoder = MediaCodec.createDecoderByType("video/hevc");
                videoFormat = MediaFormat.createVideoFormat("video/hevc", width, height);
            }
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            // configure binds the decoder to the held surface, so frames released with render set
            // to true are drawn on this view.
            videoDecoder.configure(videoFormat, surface, null, 0);
            if (videoDecoder != null) {
                videoDecoder.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isRefresh = false;
        }
    }

    /**
     * buf must hold at least bufSize bytes of one compressed frame; width, height and picCodecType
     * matter only when the codec is being created.
     */
    public void decode(byte[] buf, int bufSize, int width, int height, int picCodecType, int msecTimeStamp, int timestamp) {
        try {
            if (videoDecoder == null) {
                initDecoder(picCodecType, width, height);
            }
            ByteBuffer[] inputBuffers = videoDecoder.getInputBuffers();
            int inputBufferIndex;
            MediaCodec.BufferInfo newInfo = new MediaCodec.BufferInfo();
            // Waits up to 40000 microseconds (40 ms) for a free input buffer; if none frees up,
            // this frame is dropped.
            inputBufferIndex = videoDecoder.dequeueInputBuffer(40000);
            if (inputBufferIndex < 0) {
                return;
            }
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(buf, 0, bufSize);
            // Presentation time in microseconds: msecTimeStamp 2000 and timestamp 500 give
            // 2000*1000 + 500 = 2000500. The long multiply keeps large millisecond values from
            // overflowing int.
            videoDecoder.queueInputBuffer(inputBufferIndex, 0, bufSize, msecTimeStamp * 1000L + timestamp, 0);
            // Drains every output frame that is ready now. The first poll does not wait and later
            // polls wait up to 100 microseconds. Any negative index, including format or buffer
            // change notices, ends the loop.
            int outputBufferIndex = videoDecoder.dequeueOutputBuffer(newInfo, 0);
            while (outputBufferIndex >= 0) {
                videoDecoder.releaseOutputBuffer(outputBufferIndex, true);
                outputBufferIndex = videoDecoder.dequeueOutputBuffer(newInfo, 100);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            isRefresh = true;
            stopDecoder();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            initDecoder(picCodecType, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing when no codec exists; nulling videoDecoder after release is what makes the next
     * decode call create a new one.
     */
    void stopDecoder() {
        try {
            if (videoDecoder != null) {
                videoDecoder.stop();
                videoDecoder.release();
                videoDecoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
