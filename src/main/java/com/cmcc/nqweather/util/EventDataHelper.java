/*
 * Keeps one JSON text of event statistics in a single file, env.json, under an nqweather/data
 * folder. The folder is on external storage when it is mounted, otherwise in the app's internal
 * files directory. getInstance builds one shared helper whose constructor runs init, which fixes
 * the static folder and file paths and creates the folder. sava then overwrites the file, read
 * returns its whole text, and deleteFile removes it.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class EventDataHelper {

    /**
     * Static and set by init, so every caller sees the paths chosen by the most recent init call.
     */
    private static String EVENT_FILE_DIR;

    private String comm_path = "/nqweather/data/";

    private static String EVENT_FILE_PATH;

    private static EventDataHelper dataHelper = null;

    private EventDataHelper(Context context) {

        init(context);
    }

    public void init(Context context) {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            EVENT_FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + comm_path;
        } else {
            // 没有SD卡时采用数据缓存目录
            EVENT_FILE_DIR = context.getFilesDir().getAbsolutePath() + comm_path;

        }

        // comm_path ends with a slash, so with a files directory of /data/files the file becomes
        // /data/files/nqweather/data/env.json.
        EVENT_FILE_PATH = EVENT_FILE_DIR + "env.json";

        File file = new File(EVENT_FILE_DIR);

        if (!file.exists()) {
            file.mkdirs();
        }

    }

    public static EventDataHelper getInstance(Context context) {

        // Only the first call's context picks the storage location; contexts passed later are
        // ignored.
        if (dataHelper == null) {

            dataHelper = new EventDataHelper(context);
        }

        return dataHelper;
    }


    /**
     * 调用方法需要做异步处理，避免阻塞主线程
     */
    public boolean sava(String jsonDatea) {

        boolean ret = true;

        File saveFile = new File(EVENT_FILE_PATH);

        LogUtil.i("EventDataHelper", "保存文件路径;" + saveFile.getAbsolutePath());

        try {

            // FileWriter replaces any earlier content rather than appending, and both it and read
            // use the platform default charset.
            FileWriter mWriter = new FileWriter(saveFile.getAbsoluteFile().getAbsolutePath());

            try {
                mWriter.write(jsonDatea);

                mWriter.flush();
            } finally {
                mWriter.close();
            }

            LogUtil.i("EventDataHelper", "保存完毕");

        } catch (IOException e) {

            // Failure is reported only through the false return, with the stack trace printed to
            // standard error.
            ret = false;
            e.printStackTrace();
        }

        return ret;
    }


    public String read() {

        String jsonData = "";

        try {

            File mFile = new File(EVENT_FILE_PATH);

            if (mFile.exists() && mFile.isFile()) {

                BufferedReader mReader =
                        new BufferedReader(new InputStreamReader(new FileInputStream(mFile)), 512);

                StringBuilder strbuilder = new StringBuilder();

                String line;

                try {
                    // Lines are joined without separators, which keeps JSON valid because line
                    // breaks there are only whitespace.
                    while ((line = mReader.readLine()) != null) {

                        strbuilder.append(line);

                    }

                    jsonData = strbuilder.toString();
                } finally {
                    mReader.close();
                }

            }
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        // Returns an empty string when the file is absent, is not a regular file, or cannot be
        // read.
        return jsonData;
    }

    public void deleteFile() {

        LogUtil.e("EventDataHelper", "删除事件文件:" + EVENT_FILE_PATH);

        File mFile = new File(EVENT_FILE_PATH);

        if (mFile.exists() && mFile.isFile()) {

            mFile.delete();
        }
    }
}
