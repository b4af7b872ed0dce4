/*
 * Keeps the state of one resumable download and reacts to the download task's callbacks. The
 * constructor builds a cache file name from the URL's last segment plus the new version, and reads
 * the expected total size stored in SharedPreferences under that name. It takes the current length
 * of any partial file as the resume offset. onMsgStart opens the file at that offset, onMsgResult
 * appends each chunk and posts progress (1003), and onMsgEnd or onMsgCancel closes it and posts
 * finished (1001) or failed (1002) to the handler.
 */
package com.lantalio.hy.res.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lantalio.hy.res.HyResInitializer;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.libtask.AbsConductor;
import com.lantalio.hy.res.libtask.TaskCallback;
import com.lantalio.hy.res.logger.Timber;
import com.lantalio.hy.res.model.HybridInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DownloadData implements TaskCallback {
	/**
	 * Prefix for the SharedPreferences key. It is joined with the versioned file name, so each URL
	 * and version pair keeps its own stored total size.
	 */
	private static final String KEY_FOR_FILESIZE = "key_for_filesize_";

	public int type;
	public String hybridid, nversion, url;
	public Handler handler;
	public File savefile;
	private String filename;
	private HybridInfo hybridInfo;
	private long downloaded;
	private long filesize;
	private SharedPreferences preferences;
	/**
	 * Holds the start time in milliseconds from onMsgStart until onMsgEnd overwrites it with the
	 * elapsed time.
	 */
	private double time = 0d;

	public DownloadData(final String hybridid, final String url,
			final String nv, final int type,
			final Handler msgHandler) {
		this.hybridid = hybridid;
		this.type = type;
		this.handler = msgHandler;
		this.nversion = nv;
		this.url = url;
		// A null result here later makes statistics() count the download as full rather than
		// patch.
		hybridInfo = HybridManager.getInstance().getHybridInfoById(hybridid);
		filename = "";
		String endName = "";
		if (!TextUtils.isEmpty(url) && url.contains("/")) {
			filename = url.substring(url.lastIndexOf('/') + 1);
			try {
				// With no dot, lastIndexOf returns -1 and substring throws, so the catch leaves
				// the extension empty.
				endName = filename.substring(filename.lastIndexOf("."));
			} catch (Exception e) {
				endName = "";
			}
			int dot = filename.lastIndexOf(".");
			if (dot >= 0)
				filename = filename.substring(0, dot);
		}

		// Example: a URL ending "/pkg.zip" with nv "3" gives filename "pkg{3}" and endName ".zip",
		// so the file is "pkg{3}.zip" under files/caches.
		filename += "{" + nv + "}";

		preferences = HyResInitializer.getContext()
				.getSharedPreferences("qunar_hy_res", Context.MODE_PRIVATE);
		// This must run after filename is final, because the stored size is looked up by that
		// name.
		loadDatas();
		File cachefiledir = new File(QunarUtils.getAppDir(HyResInitializer
				.getContext()), "files/caches");
		String absPath = null;
		try {
			absPath = cachefiledir.getCanonicalPath();
		} catch (Exception e) {
			Timber.e(e);
		}
		savefile = new File(absPath, filename + endName);

		if (!savefile.getParentFile().exists())
			savefile.getParentFile().mkdirs();
		// Whatever partial file exists becomes the resume offset; onMsgStart seeks to this
		// position.
		downloaded = savefile.length();
		saveDatas();
	}

	/**
	 * Opened in onMsgStart and closed in onMsgEnd or onMsgCancel; while it is null, onMsgResult
	 * treats each chunk as a write failure.
	 */
	private RandomAccessFile os;

	private void loadDatas() {
		filesize = preferences.getLong(KEY_FOR_FILESIZE + filename, 0);
	}

	public void saveDatas() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(KEY_FOR_FILESIZE + filename, filesize);
		editor.apply();
	}

	private synchronized void setFileSize(final long fs) {
		filesize = fs;
		saveDatas();
	}

	public synchronized long getDownloaded() {
		return downloaded;
	}

	private synchronized void setDownloaded(final long downloaded) {
		this.downloaded = downloaded;
	}

	private synchronized long getFilesize() {
		return filesize;
	}

	/**
	 * Sums the hash codes of url and nversion, counting a null one as 0.
	 */
	@Override
	public int hashCode() {
		int code = 0;
		if (url != null)
			code += url.hashCode();
		if (nversion != null)
			code += nversion.hashCode();
		return code;
	}

	@Override
	public void onMsgRequest(final AbsConductor task, final boolean notify) {
	}

	@Override
	public void onMsgResult(final AbsConductor task, final boolean notify) {
		long fsize = task.getResultTotal();
		int len = task.getCurrentLength();
		// Only the first reported total is stored; a size already loaded from preferences is kept.
		if (getFilesize() == 0)
			setFileSize(fsize);
		// A reported total of 0 is taken as failure: the task is cancelled, the partial file
		// deleted and 1002 posted.
		if (fsize == 0) {
			task.cancel();
			if (savefile != null && savefile.exists())
				savefile.delete();
			// 1002: download failed
			final Message m = handler.obtainMessage(1002,
					DownloadData.this);
			handler.sendMessage(m);
			return;
		}

		// Chunks of zero or negative length write nothing but still post progress below.
		if (len > 0)
			try {
				if (os == null) {
					throw new IOException("os is null");
				}
				os.write((byte[]) task.getResult());
				setDownloaded(getDownloaded() + len);
			} catch (Exception e) {
				Timber.e(e);
				// A chunk that cannot be written ends the download as failed (1002 from onMsgCancel).
				task.cancel();
			}

		// 1003: download progress
		final Message m = handler.obtainMessage(1003, this);
		handler.sendMessage(m);
	}

	@Override
	public void onMsgError(final AbsConductor task, final boolean notify) {
		// Deleting the partial file means the next attempt starts again from offset 0.
		if (savefile != null && savefile.exists())
			savefile.delete();
		Timber.i("DownloadData>onMsgError:url:" + url
				+ "已下载：" + downloaded
				+ "共：" + filesize);
	}

	@Override
	public void onMsgProgress(final AbsConductor task, final boolean notify) {
	}

	@Override
	public void onMsgStart(final AbsConductor task, final boolean notify) {
		try {
			os = new RandomAccessFile(savefile, "rw");
			// If the file cannot be opened or seeked, cancelling routes the outcome through
			// onMsgCancel, which posts 1002.
			os.seek(downloaded);
		} catch (Exception e) {
			Timber.e(e);
			task.cancel();
		}
		time = System.currentTimeMillis();
	}

	@Override
	public void onMsgEnd(final AbsConductor task, final boolean notify) {
		time = (System.currentTimeMillis() - time);
		try {
			if (os != null) {
				os.close();
			}
		} catch (Exception e) {
			Timber.e(e);
		}
		Timber.i("DownloadData>onMsgEnd:url:" + url
				+ "已下载：" + downloaded
				+ "共：" + filesize + "下载文件："
				+ savefile.length());
		DownloadManager.getInstance().remove(url);
		// A negative task error means failure; any other value counts as success and posts 1001.
		if (task.getError() < 0) {
			final Message m = handler.obtainMessage(1002,
					DownloadData.this);
			handler.sendMessage(m);
			Timber.i("DownloadData>onMsgEnd>error:url:" + url
					+ "已下载：" + downloaded
					+ "共：" + filesize + "下载文件："
					+ savefile.length());
			statistics(time, false);
		} else {
			// 1001: download finished
			final Message m = handler.obtainMessage(1001,
					this);
			handler.sendMessage(m);

			statistics(time, true);
		}
	}

	@Override
	public void onMsgCancel(final AbsConductor task, final boolean notify) {
		try {
			if (os != null) {
				os.close();
			}
		} catch (Exception e) {
			Timber.e(e);
		}
		Timber.i("DownloadData>onMsgCancel:url:" + url
				+ "已下载：" + downloaded
				+ "共：" + filesize + "下载文件："
				+ savefile.length());
		DownloadManager.getInstance().remove(url);
		final Message m = handler.obtainMessage(1002,
				DownloadData.this);
		handler.sendMessage(m);
	}

	@Override
	public void onMsgCacheHit(final AbsConductor task, final boolean notify) {
	}

	/**
	 * 根据webapp版本 统计下载是否成功
	 * 
	 * @param time
	 *            下载所需时间
	 * @param isSuccess
	 *            是否成功
	 */
	private void statistics(final double time, final boolean isSuccess) {
		boolean isPatch = true;
		// The patch or full choice depends only on whether the constructor found a HybridInfo for
		// hybridid. A blank HybridInfo stands in for a missing one so that getMd5() and version
		// can still be read.
		if (hybridInfo == null) {
			hybridInfo = new HybridInfo();
			isPatch = false;
		}

		if (isPatch) {// 增量下载
			if (isSuccess) {
				StatisticsUtil.qpPatchSuccess(hybridid, hybridInfo.getMd5(),
						hybridInfo.version + "", nversion);// 增量下载成功
			} else {
				StatisticsUtil.qpPatchError(hybridid, hybridInfo.getMd5(),
						hybridInfo.version + "", nversion);// 增量下载失败
			}
			StatisticsUtil.qpPatchDownloadTime(hybridid, time);
		} else {// 全量下载
			if (isSuccess) {
				StatisticsUtil.qpFullSuccess(hybridid, hybridInfo.getMd5(),
						hybridInfo.version + "", nversion);// 全量下载成功
			} else {
				StatisticsUtil.qpFullError(hybridid, hybridInfo.getMd5(),
						hybridInfo.version + "", nversion);// 全量下载失败
			}
			StatisticsUtil.qpFullDownloadTime(hybridid, time);
		}
	}
}
