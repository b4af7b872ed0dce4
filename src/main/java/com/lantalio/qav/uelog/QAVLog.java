/*
 * Keeps one shared log that appends one-line records to qav/current.log under the app's files
 * directory. It counts the lines so roll can decide when to move the file into qav/upload. The
 * count is rebuilt from the file when the instance is created, so it carries over from one process
 * to the next. writeLog and roll are synchronized on that one instance, so an append never
 * interleaves with a roll. getUploadDir hands the rolled files' directory to whatever uploads
 * them.
 */
package com.lantalio.qav.uelog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lantalio.qav.PreloadClass;
import com.lantalio.qav.QAV;
import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.thirdparty.TPConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Appends protocol lines to the current log file; roll() gzips it into the upload directory as
 * v&lt;vid&gt;_&lt;millis&gt;.
 */
public class QAVLog {

    /**
     * Created once by getInstance; the context of the first call decides where the files live.
     */
    private static QAVLog instance;

    private final File mCurrent;

    private final File mUploadDir;

    private int mCount;

    private QAVLog(Context context) {
        File dir = new File(context.getFilesDir(), "qav");
        mUploadDir = new File(dir, "upload");
        // Creating upload also creates its parent qav, so current.log can be opened for append
        // later.
        mUploadDir.mkdirs();
        mCurrent = new File(dir, "current.log");
        String current = readCurrent();
        // Holds one entry per record, because writeLog strips newlines and ends each record with
        // one; e.g. "a\nb\nc\n" splits into 3 pieces, since split drops the trailing empty piece.
        mCount = current.isEmpty() ? 0 : current.split("\n").length;
    }

    /**
     * Any context passed after the first call is ignored.
     */
    public static synchronized QAVLog getInstance(Context context) {
        if (instance == null) {
            instance = new QAVLog(context);
        }
        return instance;
    }

    public synchronized void writeLog(String line) {
        // Null or empty lines are neither written nor counted.
        if (TextUtils.isEmpty(line)) {
            return;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(mCurrent, true), "UTF-8");
            // Inner newlines are removed so each record stays one line, which keeps mCount in step
            // with the constructor's split.
            writer.write(line.replace("\n", "") + "\n");
            // Reached only when write did not throw, so a failed write is not counted.
            mCount++;
            if (QAV.isDebug()) {
                Timber.d("writeLog %s", line);
            }
        } catch (IOException e) {
            Timber.e(e, "writeLog error");
        } finally {
            CompressUtils.safeClose(writer);
        }
    }

    /**
     * Rolls the current file when it holds the server's minimum count of lines, or when forced and
     * not empty.
     */
    public synchronized void roll(boolean force) {
        // Nothing is rolled when the file is empty, even when forced. Otherwise an unforced call
        // waits for the count to reach QAV.getLogCount(); e.g. with a limit of 50, 49 lines stay
        // and 50 roll.
        if (mCount == 0 || (!force && mCount < QAV.getLogCount())) {
            return;
        }
        TPConfiguration.IIdsGenerator ids = TPConfiguration.getInstance(QAV.getContext()).getIdsGenerator();
        // Falls back to "0" when no id generator is set or its vid is empty.
        String vid = ids == null || TextUtils.isEmpty(ids.vid()) ? "0" : ids.vid();
        long time = System.currentTimeMillis();
        File file = new File(mUploadDir, "v" + vid + "_" + time);
        // If the name is already taken, the millis part goes up by one until it is free, e.g.
        // v0_1000 taken gives v0_1001.
        while (file.exists()) {
            file = new File(mUploadDir, "v" + vid + "_" + (++time));
        }
        // The file is read again here, so the copy holds every line written before this
        // synchronized call.
        CompressUtils.doCompressString(readCurrent(), file.getAbsolutePath());
        // Deleting the file and zeroing the count together make the next writeLog start a new file
        // from one line.
        mCurrent.delete();
        mCount = 0;
    }

    public File getUploadDir() {
        return mUploadDir;
    }

    private String readCurrent() {
        StringBuilder sb = new StringBuilder();
        // A missing file reads as empty, which the constructor counts as zero lines.
        if (!mCurrent.exists()) {
            return "";
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(mCurrent), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets its newline back, so the text passed on ends with one.
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            Timber.e(e, "read log error");
        } finally {
            CompressUtils.safeClose(reader);
        }
        return sb.toString();
    }

    public static String replace(String str) {
        return ProtocolGenerator.replace(str);
    }

    /**
     * The page of a view is the activity it is shown in, else its context's class.
     */
    public static String getPageName(View view) {
        Activity activity = PreloadClass.findActivity(view.getContext());
        return activity != null ? getPageName(activity) : view.getContext().getClass().getName();
    }

    public static String getPageName(Activity activity) {
        return activity.getClass().getName();
    }

    /**
     * Views no longer carry a custom log of their own; nothing is written.
     */
    public static void deprecatedCustomLog(View view) {
    }
}
