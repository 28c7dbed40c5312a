package com.galsalor.emergency.stub.camera;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Stand-in for a camera's recording store (its SD card or recorder), shared by the two camera SDK
 * stand-ins: for each camera (serial, channel) and local day a fixed set of recorded parts,
 * computed from those three values, so every caller sees the same recordings.
 */
public final class DeviceRecords {

    /** 该天（含 epochSec 的本地日）的录像段 {开始, 结束}，epoch 秒 */
    public static List<long[]> ofDay(String serial, int channel, long epochSec) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(epochSec * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long day = c.getTimeInMillis() / 1000;
        Random random = new Random(Objects.hash(serial, channel, c.get(Calendar.YEAR), c.get(Calendar.DAY_OF_YEAR)));
        List<long[]> parts = new ArrayList<>();
        for (long t = random.nextInt(3600); t < 86400; ) {
            long end = Math.min(86400, t + 1200 + random.nextInt(3 * 3600));
            parts.add(new long[]{day + t, day + end});
            t = end + 600 + random.nextInt(2 * 3600);
        }
        return parts;
    }

    /** 从 t 起播放的录像段：{t 或其后第一段的开始, 该段结束} */
    public static long[] partFrom(String serial, int channel, long t) {
        for (int d = 0; ; d++) {
            for (long[] part : ofDay(serial, channel, t + d * 86400L)) {
                if (t < part[1]) {
                    return new long[]{Math.max(t, part[0]), part[1]};
                }
            }
        }
    }

    /** 从 t 起连续播放 seconds 秒录像后的时刻（跳过无录像的时段） */
    public static long advance(String serial, int channel, long t, long seconds) {
        long[] part = partFrom(serial, channel, t);
        while (part[0] + seconds >= part[1]) {
            seconds -= part[1] - part[0];
            part = partFrom(serial, channel, part[1]);
        }
        return part[0] + seconds;
    }
}
