/*
 * Persists the list of time locks as JSON in the app-private file timeLockList and reads it back.
 * saveTimeLocks replaces the file's contents with the Gson encoding of the list. loadTimeLocks
 * reads all bytes through readAllBytes, decodes them as UTF-8 and has Gson rebuild the list.
 * Loading returns null on any exception, such as a file that has never been written, so callers
 * must handle null.
 */
package com.zenrefen.tomatotimetracker.ui.activities.settingsactivity.fragment;

import android.content.Context;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrefen.tomatotimetracker.App;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TimeLockSaveRestoreUtil {

    static {
        App.context.getFilesDir().getAbsolutePath();
    }

    public static void saveTimeLocks(List<TimeLock> timeLocks){
        String s = new Gson().toJson(timeLocks);
        try {
            FileOutputStream fileOutputStream = App.context.openFileOutput("timeLockList", Context.MODE_PRIVATE);
            fileOutputStream.write(s.getBytes(StandardCharsets.UTF_8));
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<TimeLock> loadTimeLocks(){
        try {
            FileInputStream fileInputStream = App.context.openFileInput("timeLockList");
            String s = new String(readAllBytes(fileInputStream), StandardCharsets.UTF_8);
            fileInputStream.close();
            // The anonymous TypeToken subclass keeps the generic type List<TimeLock>, which a
            // plain class literal would lose, so Gson builds TimeLock objects rather than maps.
            return new Gson().fromJson(s,new TypeToken<List<TimeLock>>(){}.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end in 8192-byte chunks and returns exactly the bytes read. For
     * 20,000 bytes it fills chunks of 8192, 8192 and 3616 and joins them, and an empty stream
     * gives a zero-length array.
     */
    public static byte[] readAllBytes(FileInputStream fis) throws IOException {
        final int DEFAULT_BUFFER_SIZE = 8192;
        final int MAX_BUFFER_SIZE = Integer.MAX_VALUE - 8;
        int remaining = Integer.MAX_VALUE;
        byte[] result = null;
        List<byte[]> bufs = null;
        int total = 0;
        int n;
        do {
            int size = Math.min(remaining, DEFAULT_BUFFER_SIZE);
            byte[] buf = new byte[size];
            int nread = 0;

            // read into the buffer until it is full or the stream ends
            while (true) {
                // A read returning 0 or -1 ends the current chunk, but only -1 ends the outer
                // loop; after a full chunk, where the requested length is 0, the next chunk is
                // tried.
                n = fis.read(buf, nread, Math.min(size - nread, remaining));
                if (n <= 0) {
                    break;
                }
                nread += n;
                remaining -= n;
            }

            if (nread > 0) {
                // Stops before the total passes Integer.MAX_VALUE - 8, the largest array size this
                // method allows.
                if (MAX_BUFFER_SIZE - total < nread) {
                    throw new OutOfMemoryError("Required array size too large");
                }
                total += nread;
                if (result == null) {
                    result = buf;
                } else {
                    if (bufs == null) {
                        bufs = new ArrayList<>();
                        bufs.add(result);
                    }
                    bufs.add(buf);
                }
            }
        } while (n >= 0 && remaining > 0);

        if (bufs == null) {
            if (result == null) {
                return new byte[0];
            }
            // A single chunk is returned as is when its length equals the total, otherwise
            // trimmed: a 300-byte file gives a copy of length 300.
            return result.length != total ? Arrays.copyOf(result, total) : result;
        }

        // join all chunks into one array
        result = new byte[total];
        int offset = 0;
        int left = total;
        for (byte[] b : bufs) {
            int count = Math.min(b.length, left);
            System.arraycopy(b, 0, result, offset, count);
            offset += count;
            left -= count;
        }
        return result;
    }

    @Keep
    public static class TimeLock {

        private long startTime;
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

}
