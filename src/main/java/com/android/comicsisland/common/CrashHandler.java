/*
 * Installs itself as the process's default uncaught-exception handler and offers static helpers
 * that append error records to a file on external storage and bundle them for upload. saveErrorLog
 * turns an error into one JSON object, and writeLogLine appends that object followed by a "|||"
 * separator. buildUploadJson reads the whole file back, splits it on the separator, and adds
 * device fields to each record under an "errorLogs" array. New records stop once the file passes a
 * size cap, and both file helpers give up when external storage is not mounted.
 */
package com.android.comicsisland.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.android.comicsisland.bean.HttpErrorMsg;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.MemoryUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TYPE_CRASH = "crash";
	public static final String LOG_TYPE_1 = "1";
	public static final String LOG_TYPE_2 = "2";
	public static final String LOG_TYPE_3 = "3";
	public static final String LOG_TYPE_0 = "0";

	public static final String LEVEL_1 = "1";
	public static final String LEVEL_2 = "2";
	public static final String LEVEL_3 = "3";

	public static final String LOG_FILE_NAME = "log.txt";
	public static final String LOG_DIR = Environment
			.getExternalStorageDirectory()
			.getPath() + "/manhuadao/newlog/";

	/**
	 * Created eagerly; init is what makes it the default handler.
	 */
	private static CrashHandler instance = new CrashHandler();

	private Context context;
	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {

	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Must be called once before crashes reach this class. The earlier default handler is kept so
	 * crashes can be forwarded to it.
	 */
	public void init(Context context) {
		this.context = context;
		// 获取系统默认的UncaughtException处理器
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// A NoSuchMethodError goes no further, since it is not passed to the earlier handler. Any
		// other throwable is forwarded when an earlier handler exists, and this method writes no
		// log itself.
		if ((ex instanceof NoSuchMethodError)) {
			// NoSuchMethodError is swallowed
		} else {
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
		}

	}

	/**
	 * 构造一个错误log
	 */
	public static void logError(final Context context, final String error,
			String logLevel, final String requestUrl) {
		saveErrorLog(context, error, logLevel, requestUrl, null, null, null, null);
	}

	/**
	 * 构造log
	 * 
	 * @param logContent
	 *          : log内容
	 * @param logLevel
	 *          : log type
	 */
	public static void saveErrorLog(final Context context, String logContent,
			String logLevel, String requestUrl, String bookId, String bookName,
			String partId, String pageId) {
		
		try {
			// Size in KB: once the file exceeds 3 * 512 = 1536 KB, new entries are dropped. If the
			// size cannot be read, the error is printed and logging goes on.
			double fileSize = MemoryUtils.getFileSizeKb(LOG_DIR+"/log.txt");
			if (fileSize > 3*512) {	
				return; 
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Empty content produces no record at all.
		if (TextUtils.isEmpty(logContent)) {
			return;
		}

		JSONObject log = new JSONObject();
		try {
			// Every field goes through putLogField, so each record has the same keys, with -1
			// standing in for missing values.
			putLogField(log, "log_time", CommonUtils.formatDate(new Date()));
			putLogField(log, "error_reason", logContent);
			putLogField(log, "error_type", logLevel);
			putLogField(log, "user_id", ApiConstants.CURRENT_USER.uid);
			putLogField(log, "network", NetworkSettingsUtils.getNetworkType(context));
			putLogField(log, "url", requestUrl);
			putLogField(log, "book_id", bookId);
			putLogField(log, "book_name", bookName);
			putLogField(log, "part_id", partId);
			putLogField(log, "page_id", pageId);
			putLogField(log, "client_version", AppUtils.getVersionName(context));
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		
		writeLogLine(log.toString(), LOG_DIR, LOG_FILE_NAME);
	}

	private static void putLogField(
			JSONObject log, String fieldName, String fieldValue) throws JSONException{
		
			// Example: a null bookId is stored as "book_id": -1, a number rather than a string.
			if (!TextUtils.isEmpty(fieldValue)) {
				log.put(fieldName, fieldValue);
			} else {
				log.put(fieldName, -1);
			}
		
	}
	
	/**
	 * 根据mac地址和设备号生成device_id
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		String mac = DeviceInfo.getMacAddress3(context);
		String deviceId = DeviceInfo.getDeviceId3(context);
		// 如果mac地址和设备号同时为空，则返回null
		if (!TextUtils.isEmpty(mac) || !TextUtils.isEmpty(deviceId)) {
			return CommonUtils.hashBytes((mac + deviceId).getBytes());
		}
		return null;
	}

	/**
	 * 构建错误log的json数据
	 * 
	 * @param context
	 * @return
	 */
	public static String buildUploadJson(Context context) {
		// Reads the whole file at once. Both an unmounted card (null) and a missing file ("") lead
		// to a null result here.
		String errorContent = readTextFile(LOG_DIR+LOG_FILE_NAME);
		String uploadContent = null;

		if (TextUtils.isEmpty(errorContent)) {
			uploadContent = null;
		} else {
			//使用||| 分割，格式为json
			String[] arrayErrors = errorContent.split("\\|\\|\\|");

			// Content made only of separators splits to an empty array and yields "" rather than
			// null.
			if (arrayErrors != null && arrayErrors.length > 0) {
				JSONObject sendData = new JSONObject();
				try {
					JSONArray jsonArray = new JSONArray();
					JSONObject js;
					for (int i = 0; i < arrayErrors.length; i++) {
						// One record that is not valid JSON throws, and the whole result becomes
						// "" instead of skipping that record.
						js = new JSONObject(arrayErrors[i]);
						// Device fields are added at upload time, so they describe the device when
						// sending, not when the error happened.
						putLogField(js, "resolution", DeviceInfo.getScreenResolution(context));
						putLogField(js, "system_version", Build.VERSION.RELEASE);
						putLogField(js, "device_model", Build.MANUFACTURER + " " + Build.MODEL);
						putLogField(js, "client_ip", DeviceInfo.getIpAddress2(context));
						putLogField(js, "device_id", getDeviceId(context));
						jsonArray.put(js);
					}
					sendData.put("errorLogs", jsonArray);
					uploadContent = sendData.toString();
				} catch (JSONException e) {
					e.printStackTrace();
					// The result is null when there is nothing to send, "" when building failed,
					// and the JSON text otherwise.
					uploadContent = "";
				}
			}else{
				uploadContent = "";
			}
		}

		return uploadContent;
	}

	// -----------------------------------------
	// log存取
	// -----------------------------------------

	/**
	 * 将Log写到存储卡
	 * 
	 * @param message
	 * @param dirPath
	 * @param filename
	 */
	public static void writeLogLine(String message,String dirPath,String filename ) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		String sdStatus = Environment.getExternalStorageState();
		// Silently drops the message when external storage is not mounted.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}

		File folderFile = new File(dirPath);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}

		FileOutputStream fos = null;
		OutputStreamWriter writerStream = null;
		BufferedWriter bufferWriter = null;

		try {
			//true表示不覆盖原来的内容，在文件末尾添加新的日志
			fos = new FileOutputStream(dirPath+filename, true);
			// Encodes with the platform default charset, the same one readTextFile uses to decode.
			writerStream = new OutputStreamWriter(fos);
			bufferWriter = new BufferedWriter(writerStream);
			//日志内容后添加|||为分割标志
			bufferWriter.write(message + "|||");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != bufferWriter) {
					// Closing the buffered writer flushes it and closes the wrapped streams, so
					// the later closes find them already closed.
					bufferWriter.close();
				}

				if (null != writerStream) {
					writerStream.close();
				}

				if (null != fos) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	// 读取指定文件的文本内容
	public static String readTextFile(String path) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}

		if (TextUtils.isEmpty(path)) {
			return null;
		}

		FileInputStream fis = null;
		ByteArrayOutputStream stringBuffer = null;
		try {
			// Copies the file in 1 KB chunks into an in-memory buffer.
			byte[] buffer = new byte[1024];
			int offset = -1;
			File logFile = new File(path);
			if (!logFile.exists()) {
				// A missing file gives "", while an unmounted card gives null.
				return "";
			}

			fis = new FileInputStream(logFile);
			stringBuffer = new ByteArrayOutputStream();
			while ((offset = fis.read(buffer)) != -1) {
				stringBuffer.write(buffer, 0, offset);
			}

			byte[] allBytes = stringBuffer.toByteArray();

			return new String(allBytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if (null != stringBuffer) {
					stringBuffer.close();
				}

				if (null != fis) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// Reached only after an I/O exception.
		return null;
	}

	/**
	 * Wraps the three error fields in an HttpErrorMsg, adds otherMessage, and prefixes its JSON
	 * form with a fixed label for chapter-image download failures.
	 */
	public static String buildDownloadErrorMessage(String requestType,
			String errorType, String errorMsg, String otherMessage) {
		HttpErrorMsg errMsg = new HttpErrorMsg(requestType, errorType, errorMsg);
		errMsg.otherMsg = otherMessage;
		return "Download Chapter (query chapter image urls) : "
				+ JsonUtils.toJson(errMsg);
	}
}
