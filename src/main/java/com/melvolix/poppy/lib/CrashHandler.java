/*
 * Installs one shared handler for uncaught exceptions on all threads and provides helpers that
 * append exception traces to a crash log file. getInstance lazily creates the single instance, and
 * init must run before any crash so that the context is stored and the handler is registered. When
 * an uncaught exception arrives, the handler logs its message, prints the trace and ends the
 * process. saveCrash builds a timestamped text of the trace and its causes, then passes it through
 * writeLog, which gets the file from getLogFile, to writeToFile.
 */
package com.melvolix.poppy.lib;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String className = CrashHandler.class.getSimpleName();

    private Context context;
    private static CrashHandler instance;
    private Properties properties = new Properties();

    private CrashHandler() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context c) {
        context = c;
        // Replaces any previously installed default handler for every thread in the process.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("MyErrorHandler", "error2==" + ex.getLocalizedMessage());
        ex.printStackTrace();
        // Kills the current process right after logging, and System.exit ends the JVM with status
        // 10 if it is still running.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * 将异常堆栈追加写入崩溃日志文件
     */
    public String saveCrash(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        // Prints each cause in the chain in turn until getCause returns null.
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        String result = writer.toString();
        pw.close();
        String msg = ScreenUtils.formatTime(System.currentTimeMillis()) + "\r\n"
                + result + "\r\n" + "\r\n" + " \r\n  ";
        writeLog(msg, true);
        return null;
    }

    public boolean writeLog(String log, boolean append) {
        File f = getLogFile();
        writeToFile(log, f, append);
        return true;
    }

    public File getLogFile() {
        File dir = new File(StoragePaths.errorDir);
        // Creates the directory and any missing parents before the file path is built inside it.
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return new File(dir.getAbsolutePath() + File.separator + "crash-error");
    }

    /**
     * Encodes with the platform default charset; append false replaces the file. Returns false for
     * null content, for a failed open or write, or for a failed flush or close.
     */
    public boolean writeToFile(String content, File file, boolean append) {
        boolean ret = false;
        if (content != null) {
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                fos = new FileOutputStream(file, append);
                bos = new BufferedOutputStream(fos);
                bos.write(content.getBytes());
                ret = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bos != null) {
                        bos.flush();
                        bos.close();
                    }
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = false;
                }
            }
        }
        return ret;
    }
}
