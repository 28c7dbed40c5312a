package com.p2p.cloudclientsdk;

import com.galsalor.emergency.stub.camera.DeviceRecords;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the P2P/NAT camera cloud SDK (a native vendor library that no registry serves): a
 * plain camera in process. The server name is not used: every device answers here.
 * <ul>
 * <li>loginP2P gives a session handle, 0 when the serial or the user is empty.</li>
 * <li>realPlay / replay start a thread that calls {@code StreamDataCallBack(long handle, long
 * epochSeconds, byte[] frameHead, int frameHeadLen, byte[] data, int dataLen, Object reserved)} by
 * name on the object given to setStreamDataCallBack, 25 frames a second. frameHead is 16 bytes: a
 * little-endian int at 7 (frame time in ms since the stream began) and at 11 (frame number); data is
 * a 36-byte stream head (byte 0 codec 8 = H.264, bytes 2-3 width, 4-5 height, little-endian)
 * followed by one Annex-B H.264 access unit (SPS, PPS and a grey IDR picture), sized exactly.
 * streamType 1 (HD) is 1280x720, 2 (fluent) 640x360.</li>
 * <li>A replay plays the camera's recordings (DeviceRecords) from the start time on; the second
 * callback argument is then the recorded time. getResponse gives the id of the last replay.</li>
 * <li>findFile answers by calling {@code setTimePartArray(int len, long[] starts, long[] ends)} by
 * name with the recorded parts that overlap the time asked for.</li>
 * <li>A stream whose frames cannot be delivered is broken: it ends and
 * {@code ExceptionHandleCallBack(long handle)} is called by name.</li>
 * </ul>
 */
public class CloudEyeAPI {
    private static final AtomicLong handles = new AtomicLong();
    private static final AtomicInteger replayIds = new AtomicInteger();
    private static final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private static volatile int response;

    private static class Session {
        final String serial;
        volatile Object callback;
        Stream live;
        final Map<Integer, Stream> replays = new ConcurrentHashMap<>();

        Session(String serial) {
            this.serial = serial;
        }
    }

    public static long loginP2P(String server, String serial, String user, String password, int timeout) {
        if (serial == null || serial.isEmpty() || user == null || user.isEmpty()) {
            return 0;
        }
        long handle = handles.incrementAndGet();
        sessions.put(handle, new Session(serial));
        return handle;
    }

    public static boolean setStreamDataCallBack(long handle, Object callback) {
        Session session = sessions.get(handle);
        if (session == null) {
            return false;
        }
        session.callback = callback;
        return true;
    }

    public static boolean realPlay(long handle, int streamType, int channelNo, int streamFormat) {
        Session session = sessions.get(handle);
        if (session == null || (streamType != 1 && streamType != 2) || channelNo < 0) {
            return false;
        }
        synchronized (session) {
            if (session.live != null) {
                session.live.running = false;
            }
            session.live = new Stream(handle, session, streamType, channelNo, -1);
            session.live.start();
        }
        return true;
    }

    public static boolean stopRealPlay(long handle, int streamType, int channelNo, int streamFormat) {
        Session session = sessions.get(handle);
        if (session == null) {
            return false;
        }
        synchronized (session) {
            if (session.live != null) {
                session.live.running = false;
                session.live = null;
            }
        }
        return true;
    }

    public static boolean logout(long handle) {
        Session session = sessions.remove(handle);
        if (session == null) {
            return false;
        }
        stopRealPlay(handle, 0, 0, 0);
        for (Stream stream : session.replays.values()) {
            stream.running = false;
        }
        return true;
    }

    public static boolean replay(long handle, int type, int channelNo, long startTime, int streamType) {
        Session session = sessions.get(handle);
        if (session == null || channelNo < 0) {
            return false;
        }
        Stream stream = new Stream(handle, session, streamType == 1 ? 1 : 2, channelNo, startTime);
        int id = replayIds.incrementAndGet();
        session.replays.put(id, stream);
        response = id;
        stream.start();
        return true;
    }

    public static int getResponse() {
        return response;
    }

    public static boolean stopReplay(long handle, int replayId) {
        Session session = sessions.get(handle);
        Stream stream = session == null ? null : session.replays.remove(replayId);
        if (stream == null) {
            return false;
        }
        stream.running = false;
        return true;
    }

    public static boolean findFile(long handle, byte fileType, int channelNo, long startTime, long endTime, int type) {
        Session session = sessions.get(handle);
        if (session == null || session.callback == null) {
            return false;
        }
        List<long[]> parts = DeviceRecords.ofDay(session.serial, channelNo, startTime);
        for (long day = startTime + 86400; day <= endTime; day += 86400) {
            parts.addAll(DeviceRecords.ofDay(session.serial, channelNo, day));
        }
        parts.removeIf(part -> part[1] <= startTime || part[0] > endTime);
        long[] starts = new long[parts.size()];
        long[] ends = new long[parts.size()];
        for (int i = 0; i < starts.length; i++) {
            starts[i] = parts.get(i)[0];
            ends[i] = parts.get(i)[1];
        }
        try {
            Object callback = session.callback;
            callback.getClass().getMethod("setTimePartArray", int.class, long[].class, long[].class)
                    .invoke(callback, starts.length, starts, ends);
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** 推流线程：实时预览（recordTime < 0）或回放 */
    private static class Stream extends Thread {
        final long handle;
        final Session session;
        final int width;
        final int height;
        final int channelNo;
        /** 一帧的画面只随 idr_pic_id（帧号奇偶）变化，两种各编码一次 */
        final byte[][] units;
        long recordTime;
        volatile boolean running = true;

        Stream(long handle, Session session, int streamType, int channelNo, long recordTime) {
            this.handle = handle;
            this.session = session;
            this.width = streamType == 1 ? 1280 : 640;
            this.height = streamType == 1 ? 720 : 360;
            this.channelNo = channelNo;
            this.units = new byte[][]{accessUnit(width, height, 0), accessUnit(width, height, 1)};
            this.recordTime = recordTime;
            setDaemon(true);
        }

        @Override
        public void run() {
            long[] part = recordTime < 0 ? null : DeviceRecords.partFrom(session.serial, channelNo, recordTime);
            for (int frame = 0; running; frame++) {
                long time = System.currentTimeMillis() / 1000;
                if (part != null) {
                    // 回放：每 25 帧前进一秒录像时间，录像段结束时跳到下一段
                    time = part[0] + frame / 25;
                    if (time >= part[1]) {
                        part = DeviceRecords.partFrom(session.serial, channelNo, part[1]);
                        time = part[0];
                        frame = 0;
                    }
                }
                Object callback = session.callback;
                if (callback != null && !deliver(callback, frame, time)) {
                    running = false;
                    try {
                        callback.getClass().getMethod("ExceptionHandleCallBack", long.class).invoke(callback, handle);
                    } catch (ReflectiveOperationException ignored) {
                    }
                    return;
                }
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private boolean deliver(Object callback, int frame, long time) {
            byte[] head = new byte[16];
            putIntLittle(head, 7, frame * 40);
            putIntLittle(head, 11, frame);
            byte[] unit = units[frame & 1];
            byte[] data = new byte[36 + unit.length];
            data[0] = 8;
            data[2] = (byte) width;
            data[3] = (byte) (width >> 8);
            data[4] = (byte) height;
            data[5] = (byte) (height >> 8);
            System.arraycopy(unit, 0, data, 36, unit.length);
            try {
                Method method = callback.getClass().getMethod("StreamDataCallBack", long.class, long.class,
                        byte[].class, int.class, byte[].class, int.class, Object.class);
                method.invoke(callback, handle, time, head, head.length, data, data.length, null);
                return true;
            } catch (ReflectiveOperationException e) {
                return false;
            }
        }
    }

    private static void putIntLittle(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (v >> (8 * i));
        }
    }

    /** 一个 H.264 Baseline 访问单元：SPS、PPS 与一幅全灰 IDR（每宏块 I_16x16 DC 预测、无残差） */
    static byte[] accessUnit(int width, int height, int frame) {
        int mbWidth = (width + 15) / 16;
        int mbHeight = (height + 15) / 16;
        Bits sps = new Bits();
        sps.u(8, 66).u(8, 0).u(8, 31).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                .ue(mbWidth - 1).ue(mbHeight - 1).u(1, 1).u(1, 1);
        boolean crop = mbWidth * 16 != width || mbHeight * 16 != height;
        sps.u(1, crop ? 1 : 0);
        if (crop) {
            sps.ue(0).ue((mbWidth * 16 - width) / 2).ue(0).ue((mbHeight * 16 - height) / 2);
        }
        sps.u(1, 0);
        Bits pps = new Bits();
        pps.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).ue(0).ue(0).ue(0).u(1, 1).u(1, 0).u(1, 0);
        Bits slice = new Bits();
        slice.ue(0).ue(7).ue(0).u(4, 0).ue(frame & 1).u(1, 0).u(1, 0).ue(0).ue(1);
        for (int i = mbWidth * mbHeight; i > 0; i--) {
            // mb_type I_16x16_2_0_0, chroma DC, qp delta 0, DC coeff_token 0
            slice.ue(3).ue(0).ue(0).u(1, 1);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x67, sps);
        nal(out, 0x68, pps);
        nal(out, 0x65, slice);
        return out.toByteArray();
    }

    /** 起始码 + NAL 头 + 加防竞争字节的 RBSP */
    private static void nal(ByteArrayOutputStream out, int header, Bits rbsp) {
        byte[] payload = rbsp.trailing();
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(header);
        int zeros = 0;
        for (byte b : payload) {
            if (zeros == 2 && (b & 0xff) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    private static class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = current << 1 | (value >> i & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int bits = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(bits - 1, 0).u(bits, value + 1);
        }

        byte[] trailing() {
            u(1, 1);
            while (count != 0) {
                u(1, 0);
            }
            return out.toByteArray();
        }
    }
}
