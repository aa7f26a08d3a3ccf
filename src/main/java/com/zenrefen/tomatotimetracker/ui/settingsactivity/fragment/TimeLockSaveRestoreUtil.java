/*
 * Persists the lock intervals as a JSON array in a private internal file named timeLockList, using
 * Gson in both directions. saveTimeLocks serialises the whole list and replaces the file.
 * loadTimeLocks reads the file back through readAllBytes, parses it and turns any failure into
 * null. Callers therefore load, modify and save the full list each time.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment;

import android.content.Context;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrefen.tomatotimetracker.App;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 利用Gson实现。
 * 将List<TimeLock>转换成Json字符串，并保存在内部存储中。
 * 或读取转换Json数据到List<TimeLock>。
 */
public final class TimeLockSaveRestoreUtil {

    /**
     * Evaluated once when the class initializes, so App.context must be set before any member of
     * this class is first used.
     */
    private static final String path = App.context.getFilesDir().getAbsolutePath();

    /**
     * A lock is a combination of a start time and an end time.
     *
     * 表示一个锁定的时间间隔，由开始时间和结束时间组成。
     * 时间为从当天零点起算的毫秒数。
     */
    @Keep
    public static class TimeLock {

        /**
         * Start of the lock period, in milliseconds since midnight.
         */
        private long startTime;

        /**
         * End of the lock period, in milliseconds since midnight.
         */
        private long endTime;

        public TimeLock(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getStartTime() {
            return startTime;
        }

    }

    /**
     * Reads the stream to its end in 8192-byte chunks and joins them; for a 20000-byte file the
     * chunks hold 8192, 8192 and 3616 bytes and the merge copies exactly those counts. A single
     * chunk is trimmed with copyOf (100 bytes gives length 100) or returned as is when full; an
     * empty stream gives an empty array. The stream is not closed here.
     */
    public static byte[] readAllBytes(FileInputStream stream) throws IOException {
        int len = Integer.MAX_VALUE;
        byte[] result = null;
        byte[] temp = null;
        ArrayList<byte[]> resultList = null;
        int resultSize = 0;
        int readSize;
        do {
            // 每次最多读取8192字节
            temp = new byte[Math.min(len, 8192)];
            int remaining = temp.length;
            int off = 0;
            while (true) {
                // len starts at Integer.MAX_VALUE, so in practice the limit is remaining; read
                // returns 0 once the chunk is full and -1 at end of stream, and either ends the
                // inner loop.
                readSize = stream.read(temp, off, Math.min(remaining, len));
                if (readSize <= 0) break;
                off += readSize;
                remaining -= readSize;
                len -= readSize;
            }
            // A chunk that received nothing, as happens after an exactly full previous chunk, is
            // dropped.
            if (off > 0) {
                // Stops before the running total could pass Integer.MAX_VALUE - 8 bytes.
                if (Integer.MAX_VALUE - 8 - resultSize < off) {
                    throw new OutOfMemoryError("Required array size too large");
                }
                resultSize += off;
                if (result == null) {
                    result = temp;
                } else {
                    if (resultList == null) {
                        resultList = new ArrayList<>();
                        resultList.add(result);
                    }
                    resultList.add(temp);
                }
            }
        } while (readSize >= 0 && len > 0);
        if (resultList == null) {
            if (result == null) {
                return new byte[0];
            } else {
                if (result.length != resultSize) {
                    return Arrays.copyOf(result, resultSize);
                } else {
                    return result;
                }
            }
        } else {
            byte[] merged = new byte[resultSize];
            int pos = 0;
            int remaining = resultSize;
            for (byte[] bs : resultList) {
                // The last chunk may be only partly filled, so each copy is capped by the bytes
                // still owed.
                int copyLength = Math.min(bs.length, remaining);
                System.arraycopy(bs, 0, merged, pos, copyLength);
                pos += copyLength;
                remaining -= copyLength;
            }
            return merged;
        }
    }

    /**
     * 从内部存储中读取Json字符串。
     * @return 返回一个List<TimeLock>。如果发生异常，返回null。
     */
    public static List<TimeLock> loadTimeLocks() {
        try {
            // A missing file throws here and is reported to the caller as null.
            FileInputStream fileInputStream = App.context.openFileInput("timeLockList");
            String jsonStr = new String(readAllBytes(fileInputStream), StandardCharsets.UTF_8);
            fileInputStream.close();
            Gson gson = new Gson();
            Type type = new TypeToken<List<TimeLock>>() {}.getType();
            // Gson yields null for empty content, so an empty file also gives null.
            List<TimeLock> resultList = gson.fromJson(jsonStr, type);
            return resultList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将List<TimeLock>转换成Json字符串，并保存在内部存储中。
     */
    public static void saveTimeLocks(List<TimeLock> list) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(list);
        try {
            // MODE_PRIVATE replaces any existing content, so the file always holds just the list
            // passed in.
            FileOutputStream fileOutputStream = App.context.openFileOutput("timeLockList", Context.MODE_PRIVATE);
            fileOutputStream.write(jsonStr.getBytes(StandardCharsets.UTF_8));
            fileOutputStream.close();
        } catch (Exception e) {
            // Write failures are only printed; the caller is not told.
            e.printStackTrace();
        }
    }

}
