/*
 * Checks whether a newer app version is offered, downloads the APK with a progress bar and hands
 * it to the system installer; it also saves bitmaps as PNG files on external storage and reads
 * them back. check compares the given UpdateInfo version with the running version and posts a
 * message code to handler. The handler first closes any dialog held by ActivityMoreSettings, then
 * shows the update prompt, a toast or a "no update" dialog. Accepting the prompt starts a worker
 * thread that streams the file, pauses, then launches the installer. The info field is shared
 * state: check replaces it, and the prompt and download read its description, URL and name.
 */
package talvimex.sip.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.solreren.hidecall.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import talvimex.sip.models.UpdateInfo;
import talvimex.sip.utils.MyConfig;

public class DownLoadManager {

	/* 更新信息 */
	private UpdateInfo info = null;
	/* 上下文 */
	private Context context;

	/**
	 * Only the NO_NEED_UPDATE case reads this flag; when it is false, finding no newer version
	 * produces no visible result.
	 */
	private boolean bShowDialog = true;
	
	/* 获取信息失败 */
	public static final int GET_UNDATAINFO_ERROR = 1;
	/* 下载失败 */
	public static final int DOWNLOAD_ERROR = 2;
	/* 下载完毕 */
	public static final int DOWNLOAD_FINISH = 3;
	/* 更新版本 */
	public static final int UPDATA_CLIENT = 0;
	/* 不用更新 */
	public static final int NO_NEED_UPDATE = 4;

	/**
	 * 构造函数
	 * 
	 * @param c
	 */
	public DownLoadManager(Context c, UpdateInfo aInfo, boolean aShowDialog) {
		context = c;
		info = aInfo ;
		bShowDialog = aShowDialog ;
	}

	public void check(UpdateInfo aInfo) {
		// A null update record is treated the same as being up to date.
		if (aInfo == null) {
			Message message = new Message() ;
			message.what = NO_NEED_UPDATE ;
			handler.sendMessage(message);
			return;
		}
		info = aInfo ;
		// True only when the offered version is strictly higher than the installed one, as decided
		// by compareVersion.
		boolean needDown = compareVersion(aInfo.getVersion(), MyApplication.getInstance().getVersionName()) ;
		if (needDown) {
			// Turns literal backslash-n pairs in the server text into real line breaks before the
			// header with both version numbers is prepended.
			info.setDescription(info.getDescription().replace("\\n", "\n"));
			info.setDescription(context.getString(R.string.update_description, MyApplication.getInstance().getVersionName(), info.getVersion()) + "\n" + info.getDescription());
			// 显示提示框
			Message message = new Message() ;
			message.what = UPDATA_CLIENT ;
			handler.sendMessage(message);
		} else {
			Message message = new Message() ;
			message.what = NO_NEED_UPDATE ;
			handler.sendMessage(message);
		} 
	}

	/**
	 * 文件下载
	 * */
	private File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Runs on the worker thread started by downLoadApk, so blocking network I/O here does
			// not stall the handler's thread.
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			// 存到应用自己的目录，其他应用无法在安装前替换它；文件对外只读，安装程序可以读取
			File file = new File(context.getFilesDir(), info.getName());
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			// Running byte total; after three reads of 1024, 1024 and 500 bytes it is 2548, which
			// becomes the bar position.
			int total = 0;
			try {
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
				}
			} finally {
				// The streams and connection are closed even when a read fails; the exception
				// still reaches downLoadApk, which reports DOWNLOAD_ERROR.
				fos.close();
				bis.close();
				is.close();
				conn.disconnect();
			}
			file.setReadable(true, false);
			return file;
		} else {
			// Dialogs must be shown from the handler's thread, so the warning is posted there
			// instead of shown from the worker.
			handler.post(new Runnable() {
				@Override
				public void run() {
					new TalvimexDialog(context, null, context.getString(R.string.title_warning), context.getString(R.string.text_update_sdcard_not_mounted), true, false, false).show();
				}
			});
			return null;
		}
	}

	/**
	 * 安装APK文件
	 */
	protected void installApk(File file) {
		// ACTION_VIEW with the package-archive MIME type asks the system to open its package
		// installer for the downloaded file.
		Intent in = new Intent(Intent.ACTION_VIEW);
		in.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(in);
	}

	// 处理更新相关的消息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the settings screen's pending dialog before acting on the code.
			if (ActivityMoreSettings.getInstance() != null && ActivityMoreSettings.getInstance().dialog != null) {
				ActivityMoreSettings.getInstance().dialog.dismiss();
			}
			switch (msg.what) {
				case UPDATA_CLIENT:
					// 对话框通知用户升级程序
					showUpdataDialog();
					break;
				case GET_UNDATAINFO_ERROR:
					// 获取更新信息失败
					Toast.makeText(context, context.getString(R.string.get_update_info_fail), Toast.LENGTH_LONG).show();
					break;
				case DOWNLOAD_ERROR:
					// 下载apk失败
					Toast.makeText(context, context.getString(R.string.download_update_apk_fail), Toast.LENGTH_LONG).show();
					break;
				case DOWNLOAD_FINISH:
					Toast.makeText(context, context.getString(R.string.download_update_apk_success), Toast.LENGTH_LONG).show();
					break;
				case NO_NEED_UPDATE:
					if (bShowDialog) {
						new TalvimexDialog(context, null, context.getString(R.string.update_version_title), context.getString(R.string.download_no_update), true, false, false).show();
					}
					break ;
				default:
					break;
			}
		}
	};

	/**
	 * 比较版本号的大小
	 * 
	 * @param version1
	 * @param version2
	 * @return version1是否高于version2
	 */
	private boolean compareVersion(String version1, String version2) {
		// Compares up to three dot-separated numeric parts; both strings need at least one dot,
		// otherwise the result is false. Example: "2.1.3" against "2.1.2" has equal first and
		// second parts, then 3 > 2 gives true.
		int index1 = version1.indexOf(".");
		int index2 = version2.indexOf(".");

		if (index1 >= 0 && index2 >= 0) {
			try {
				int num1 = Integer.parseInt(version1.substring(0, index1));
				int num2 = Integer.parseInt(version2.substring(0, index2));
				String substr1 = version1.substring(index1 + 1);
				String substr2 = version2.substring(index2 + 1);
				if (num1 > num2) return true;
				if (num1 == num2) {
					index1 = substr1.indexOf(".");
					index2 = substr2.indexOf(".");
					if (index1 >= 0 && index2 >= 0) {
						num1 = Integer.parseInt(substr1.substring(0, index1));
						num2 = Integer.parseInt(substr2.substring(0, index2));
						substr1 = substr1.substring(index1 + 1);
						substr2 = substr2.substring(index2 + 1);		
						if (num1 > num2) return true;
						if (num1 == num2) {
							index1 = substr1.indexOf(".");
							index2 = substr2.indexOf(".");
							// When both still contain a dot after two parts, that is four or more
							// parts, the result is false without comparing further.
							if (index1 >= 0 && index2 >= 0) {
								return false;
							} else {
								// The third part is the remainder when it has no dot, otherwise
								// the text before its next dot.
								num1 = Integer.parseInt(index1 < 0 ? substr1 : substr1.substring(0, index1));
								num2 = Integer.parseInt(index2 < 0 ? substr2 : substr2.substring(0, index2));
							}
							substr1 = substr1.substring(index1 + 1);
							substr2 = substr2.substring(index2 + 1);
							return num1 > num2;
						} else {
							return false;
						}
					} else {
						// Two-part case: "1.5" against "1.4" parses 5 and 4 and returns true.
						num1 = Integer.parseInt(index1 < 0 ? substr1 : substr1.substring(0, index1));
						num2 = Integer.parseInt(index2 < 0 ? substr2 : substr2.substring(0, index2));
						substr1 = substr1.substring(index1 + 1);
						substr2 = substr2.substring(index2 + 1);
						if (num1 > num2) return true;
						if (num1 == num2) {
							// With equal second parts, version1 counts as newer only if it has
							// more parts: "1.5.1" against "1.5" gives true, the reverse gives
							// false.
							if (index1 > -1) return true;
						}
						return false;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 显示软件更新对话框
	 */
	protected void showUpdataDialog() {
		// Confirming starts the download; cancelling does nothing, so the prompt can appear again
		// on the next check.
		TalvimexDialog dialog = new TalvimexDialog(context, new TalvimexDialog.TalvimexDialogListener() {
			@Override
			public void onOkClick() {
				downLoadApk(context);
			}
			@Override
			public void onCancelClick() {}
		}, context.getString(R.string.update_version_title), info.getDescription(), true, false);
		dialog.show() ;
		// Button labels are set after show().
		dialog.setOKString(R.string.yes) ;
		dialog.setCancelString(R.string.no) ;
	}

	/**
	 * 下载apk
	 * 
	 * @param c
	 */
	private void downLoadApk(Context c) {
		// 进度条
		final ProgressDialog pd = new ProgressDialog(c);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 水平的
		pd.setMessage(c.getText(R.string.text_update_downloading));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The download runs off the calling thread; any failure, including one from installApk, is
		// caught below.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(info.getUrl(), pd);
					// Waits three seconds after the file is written before the installer is
					// launched.
					sleep(3000);
					installApk(file);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWNLOAD_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				} finally {
					// The progress dialog is closed whether the download succeeded or failed.
					pd.dismiss();
				}
			}
		}.start();
	}

	/**
	 * 将bitmap缓存到sd卡上，文件名为fileName.png
	 * 
	 * @param aBmp
	 * @param fileName
	 */
	public static void saveBmpFile(Bitmap aBmp, String fileName) {
		// mkdir creates only the last folder level, so the external storage root must already
		// exist.
		String dirStr = String.format("%s/%s/", Environment.getExternalStorageDirectory(), MyConfig.getSDCardFolder());
		File bmpFolder = new File(dirStr);
		if (!bmpFolder.exists()) {
			bmpFolder.mkdir();
		}
		
		String fileStr = String.format("%s/%s/%s.png", Environment.getExternalStorageDirectory(), MyConfig.getSDCardFolder(), fileName);
		File file = new File(fileStr);
		FileOutputStream fos;
		try {
			file.createNewFile();
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect on the output; errors are
			// only printed, never reported to the caller.
			aBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将strUrl的图片缓存到sd卡上，文件名为fileName.png
	 * 
	 * @param strUrl
	 * @param fileName
	 */
	public static void saveBmpFile(String strUrl, String fileName) {
		String dirStr = String.format("%s/%s/", Environment.getExternalStorageDirectory(), MyConfig.getSDCardFolder());
		File bmpFolder = new File(dirStr);
		if (!bmpFolder.exists()) {
			bmpFolder.mkdir();
		}
		
		String fileStr = String.format("%s/%s/%s.png", Environment.getExternalStorageDirectory(), MyConfig.getSDCardFolder(), fileName);
		File file = new File(fileStr);
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		try {
			// The target file is created and opened before the connection is made, so the download
			// writes straight into it.
			file.createNewFile();
			fos = new FileOutputStream(file);

			URL myFileUrl = new URL(strUrl);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// 不是图片时不留下空文件
			if (bitmap == null) {
				file.delete();
				return;
			}
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) conn.disconnect();
		}
	}

	public static Bitmap getBmpFile(String fileName) {
		// Reads the same path that saveBmpFile writes; BitmapFactory.decodeFile returns null when
		// the file is missing or not an image.
		String fileStr = String.format("%s/%s/%s.png", Environment.getExternalStorageDirectory(), MyConfig.getSDCardFolder(), fileName);
		Bitmap bmp = BitmapFactory.decodeFile(fileStr);
		return bmp;
	}
}
