/*
 * Reads and writes whole text files in the app's internal files directory through one shared
 * instance that keeps the Context from its first getInstance call. readJasonFile returns the full
 * content of a named file or an empty string. writeJasonFile replaces a file's content, adding a
 * leading blank line for every name except city.txt.
 */
package com.zentezo.yellowpage.db;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class CacheFileToSD
{

    private static CacheFileToSD mInstance;
    
    private Context context;

    /**
     * 备份路径
     */
    public static final String BACKUP_PATH = Environment.getExternalStorageDirectory().toString() + "/data/";

    public static final String BACKUP_FILE_INDEX = "index.txt";
    public static final String BACKUP_FILE_NUMBERS = "numbers.txt";

    public static final String BACKUP_FILE_PROVINCE = "province.txt";
    public static final String BACKUP_FILE_CITY = "city.txt";

    public static final String BACKUP_FILE_LOGS = "logs.txt";

    /**
     * 构造函数
     */
    private CacheFileToSD(Context context)
    {
        this.context = context;
    }

    /**
     * 单例模式
     */
    public static CacheFileToSD getInstance(Context context)
    {
        // The first Context passed in is kept for the life of the process, and Contexts passed on
        // later calls are ignored.
        if (mInstance == null)
        {
            mInstance = new CacheFileToSD(context);
        }
        return mInstance;
    }

    public String readJasonFile(String filePath)
    {
        try
        {
            // Existence is checked in getFilesDir(), the same directory openFileInput resolves
            // names against, so a missing file returns an empty string instead of reaching the
            // catch.
            File file = new File(context.getFilesDir() + "/" + filePath);
            if (file.exists())
            {
                FileInputStream f = context.openFileInput(filePath);
                try
                {
                    // Decode once at the end so multi-byte characters stay intact
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int hasRead;
                    while ((hasRead = f.read(buffer)) > 0)
                    {
                        bos.write(buffer, 0, hasRead);
                    }
                    // The String constructor decodes with the platform default charset.
                    return new String(bos.toByteArray());
                }
                finally
                {
                    f.close();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Reached for a missing file and after any IOException, so callers cannot tell either case
        // from an empty file.
        return "";
    }

    public void writeJasonFile(String strFilePath, String str)
    {
        FileOutputStream outputStream = null;
        PrintStream out = null;
        try
        {
            // MODE_PRIVATE truncates an existing file, so each call replaces the previous content
            // rather than appending to it.
            outputStream = context.openFileOutput(strFilePath, Context.MODE_PRIVATE);

            out = new PrintStream(outputStream);
            // For example, writing {} to index.txt stores a newline, then {}, then a newline.
            // city.txt stores only {} and a newline. readJasonFile returns these characters
            // unchanged.
            if(!strFilePath.equals(BACKUP_FILE_CITY)){
                out.println("");
            }
            
            out.println(str);
            out.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
