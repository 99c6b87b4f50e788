/*
 * Static helpers for an Android app that read device facts (WLAN MAC, SIM subscriber and device
 * IDs, CPU count and top frequency, app version), pick and create storage folders, and write or
 * read media files. No method keeps state between calls. Methods that write files build their
 * paths under the app cache or the StoragePaths folders and create missing folders first. Most
 * report failure by returning an empty string, null or a fallback number rather than throwing.
 */
package com.melvolix.poppy.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.melvolix.image.Md5;
import com.melvolix.poppy.video.RecordVideoSource;
import com.melvolix.poppy.widget.CacheTypes;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils
{

	/**
	 * Runs cat on the sysfs address file of wlan0 and keeps only the first line, trimmed. If the
	 * process gives no output or the read throws, the result is null, and that value is still sent
	 * to the debug log.
	 */
	public static final String getWlanMacAddress()
	{
		String mac = null;
		String line = "";
		try
		{
			Process exeProcess = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");

			InputStreamReader ir = new InputStreamReader(exeProcess.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			for (; null != line; )
			{
				line = input.readLine();
				if (null != line)
				{
					mac = line.trim();
					break;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		LogUtils.logDebug("letter", mac);
		return mac;
	}

	/**
	 * Returns null unless the SIM is ready, so callers must handle null on devices without a
	 * usable SIM. Otherwise the subscriber ID comes straight from TelephonyManager.
	 */
	public static final String getSimSubscriberId(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (5 != tm.getSimState()) // 5==TelephonyManager.SIM_STATE_READY
			return null;

		String devidId2 = tm.getSubscriberId();

		return devidId2;
	}

	/**
	 * Unlike getSimSubscriberId, this makes no SIM-state check before asking TelephonyManager.
	 */
	public static final String getDeviceId2(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Uses a KaCha folder at the external storage root when external storage is mounted, and an
	 * images folder in internal app storage otherwise. The returned path always ends with a slash,
	 * so callers can append a file name directly.
	 */
	public static final String getStorageDir(Context context)
	{
		String dstrDir;
		String sdcardStatus = Environment.getExternalStorageState();
		if (sdcardStatus.equals(Environment.MEDIA_MOUNTED))
		{
			dstrDir = Environment.getExternalStorageDirectory() + "/KaCha/";
		}
		else
		{
			dstrDir = context.getFilesDir() + "/images/";
		}
		File f = new File(dstrDir);
		if (!f.exists())
			f.mkdir();
		return dstrDir;
	}

	public static final int getCpuCount()
	{
		int getcount = 1;
		try
		{
			File dir = new File("/sys/devices/system/cpu/");
			// The filter needs the whole name to be cpu plus digits, so cpu0 to cpu3 give 4 while
			// cpufreq and cpuidle are skipped. If the folder can't be listed, listFiles gives
			// null, the length access throws, and the catch falls back to 1.
			File[] files = dir.listFiles(new CpuDirFilter());
			Log.d("MSystem", "CPU Count: " + files.length);
			getcount = files.length;
		}
		catch (Exception e)
		{
			Log.d("MSystem", "CPU Count: Failed.");
			e.printStackTrace();
			getcount = 1;
		}
		return getcount;
	}

	public static final double getCpuMaxFreq()
	{
		double getcpumax = 0;
		try
		{
			String[] args = {"/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
			ProcessBuilder cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String readLine = responseReader.readLine();
			Log.d("MSystem", "CPU Max: " + readLine);
			// cpuinfo_max_freq holds kHz, so dividing by 1000000 gives GHz; for example, a line of
			// 1800000 yields 1.8. A missing or non-numeric line makes Integer.valueOf throw, and
			// the result stays 0.
			getcpumax = Integer.valueOf(readLine) / 1000000D; //GHz
		}
		catch (Exception e)
		{
			e.printStackTrace();
			getcpumax = 0;
		}
		return getcpumax;
	}

	/**
	 * Returns the versionName the package manager holds for this app, or an empty string if the
	 * lookup throws.
	 */
	public static String getVersionName(Context context)
	{
		String version_name = "";
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version_name = packageInfo.versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return version_name;
	}

	/**
	 * Writes the decoded audio to audio/square_audio_<sendtime>.spx in the app cache and returns
	 * its absolute path, or an empty string if writing fails. The same sendtime always maps to the
	 * same file, so an earlier copy is deleted and replaced.
	 */
	public static String saveAudioFile(Context context, String strbase64, long sendtime)
	{
		String path = "";
		File mainDir = context.getCacheDir();
		File saveDir = new File(mainDir, "audio");
		if (!saveDir.exists())
		{
			saveDir.mkdir();
		}
		LogUtils.logDebug("file", "root:" + mainDir.getAbsolutePath());
		// Base64.decode throws IllegalArgumentException on malformed input. That happens before
		// the try, so the error reaches the caller instead of producing an empty path.
		byte[] audioFileByte = Base64.decode(strbase64, Base64.DEFAULT);
		File audioFile = new File(saveDir, "square_audio_" + sendtime + ".spx");
		if (audioFile.exists())
		{
			audioFile.delete();
		}
		try
		{
			LogUtils.logDebug("file", "audio:" + audioFile.getAbsolutePath());
			FileOutputStream fos = new FileOutputStream(audioFile);
			fos.write(audioFileByte);
			fos.flush();
			fos.close();
			path = audioFile.getAbsolutePath();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 编码文件到base64
	 */
	public static String encodeFileToBase64(String file)
	{

		// Stays null when the file is missing or reading throws.
		String base64 = null;
		InputStream in;

		try
		{
			in = new FileInputStream(file);
			byte[] bytes = new byte[in.available()];
			in.read(bytes);
			// Base64.DEFAULT inserts a line break every 76 characters, so whatever receives this
			// string must accept wrapped base64.
			base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
			in.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return base64;
	}


	/**
	 * Compresses the bitmap in memory to JPEG at quality 75, then writes it under image in the app
	 * cache. Returns the absolute path, or an empty string if the write fails.
	 */
	public static String saveBitmap(Context context, Bitmap image)
	{
		String path = "";
		File mainDir = context.getCacheDir();
		File saveDir = new File(mainDir, "image");
		if (!saveDir.exists())
		{
			saveDir.mkdir();
		}
		LogUtils.logDebug("file", "root:" + mainDir.getAbsolutePath());
		ByteArrayOutputStream template = new ByteArrayOutputStream();

		image.compress(Bitmap.CompressFormat.JPEG, 75, template); /* 写入bos */
		byte[] buffer = template.toByteArray();
		// The name is stamped only to the second, so two saves in the same second share a file and
		// the later write replaces the earlier contents.
		String fileName = buildFileName("IMG_QQ_", "jpg");
		File imageFile = new File(saveDir, fileName);

		try
		{
			LogUtils.logDebug("file", "image:" + imageFile.getAbsolutePath());
			FileOutputStream fos = new FileOutputStream(imageFile);
			fos.write(buffer);
			fos.flush();
			fos.close();
			path = imageFile.getAbsolutePath();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * A missing file and any exception are both ignored, so callers get no signal that nothing was
	 * deleted.
	 */
	public static void deleteFile(String filename)
	{
		try
		{
			File file = new File(filename);
			if (file.exists()) file.delete();
		}
		catch (Exception e)
		{
			return;
		}

	}

	/**
	 * Produces prefix + local time as 14 digits (year, month, day, hour, minute, second) + "." +
	 * suffix. For example, prefix IMG_ and suffix jpg give IMG_, then those 14 digits, then .jpg.
	 */
	public static String buildFileName(String prefix, String suffix)
	{
		String fileName = "";
		Date dt = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		fileName = prefix + sdf.format(dt) + "." + suffix;

		return fileName;
	}

	/**
	 * Names a new video by the MD5 of the current time to the millisecond, with no extension, and
	 * picks its folder from where the recording came from. Both chat types share chatDir, both
	 * personal types share mySpaceDir, and any other type stays in videoDir. Missing folders are
	 * created along with their parents.
	 */
	public static String getVideoFilePath(RecordVideoSource.RecordSourceType type)
	{
		String filePath = "";

		String oldFileName = DateUtils.formatDate(new Date(), "yyyyMMddHHmmssSSS");
		String fileName = Md5.md5(oldFileName);
		File videoDir = new File(StoragePaths.videoDir);
		switch (type)
		{
			case RecordVideoFromReal:
				videoDir = new File(StoragePaths.freshImageDir);
				break;
			case RecordVideoFromChatGroup:
			case RecordVideoFromChat:
				videoDir = new File(StoragePaths.chatDir);
				break;
			case RecordVideoFromHall:
				videoDir = new File(StoragePaths.hallDir);
				break;
			case RecordVideoPersonPublic:
			case RecordVideoPersonPrivate:
				videoDir = new File(StoragePaths.mySpaceDir);
				break;
			default:
				break;
		}
		if (!videoDir.exists() || !videoDir.isDirectory())
		{
			videoDir.mkdirs();
		}
		filePath = videoDir.getAbsolutePath() + File.separator + fileName;

		return filePath;

	}

	/**
	 * Each call builds its own timestamped name, so this is the path from a fresh getVideoFilePath
	 * call with temp appended, not a variant of a path returned earlier.
	 */
	public static String getTempVideoPath(RecordVideoSource.RecordSourceType type)
	{
		String videoPath = getVideoFilePath(type);
		String temporaryVideoPath = videoPath + "temp";
		return temporaryVideoPath;
	}

	/**
	 * Unlike getVideoFilePath, the name is fixed by its input: the MD5 of oldFileName plus .show.
	 * The same source name and cache type therefore always map to the same path, so the file can
	 * be found again. The folder follows the cache type and defaults to videoDir.
	 */
	public static String getShowImagePath(String oldFileName, CacheTypes.CacheType type)
	{
		String filePath = "";
		String fileName = Md5.md5(oldFileName) + ".show";
		File imageDir = new File(StoragePaths.videoDir);
		switch (type)
		{
			case FRESH_IMAGE:
				imageDir = new File(StoragePaths.freshImageDir);
				break;
			case CHAT:
				imageDir = new File(StoragePaths.chatDir);
				break;
			case HALL:
				imageDir = new File(StoragePaths.hallDir);
				break;
			case FRIEND_SPACE:
				imageDir = new File(StoragePaths.friendSpaceDir);
				break;
			case MY_SPACE:
				imageDir = new File(StoragePaths.mySpaceDir);
				break;
			default:
				break;
		}
		if (!imageDir.exists() || !imageDir.isDirectory())
		{
			imageDir.mkdirs();
		}
		filePath = imageDir.getAbsolutePath() + File.separator + fileName;

		return filePath;
	}

	// 只接受 cpu0、cpu1 …… 这样的目录名
	static class CpuDirFilter implements java.io.FileFilter {
		@Override
		public boolean accept(File file) {
			return file.getName().matches("cpu[0-9]+");
		}
	}
}
