/*
 * Uploads log files to a log server one at a time and fetches upload-count limits from it. Each
 * new sender starts a background thread that requests the log config and, on status 0, passes its
 * min and maxUp values to QAV.setLogC. sendLog must run off the main thread. It posts the
 * name-sorted first matching file with a JSON identity part from getCparam and deletes the file on
 * success. The static sendingList marks files in flight, and getPitcher gives every request shared
 * headers and a proxy.
 */
package com.lantalio.qav.uelog;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.lantalio.qav.QAV;
import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.thirdparty.TPConfiguration;

import java.io.File;
import java.io.FilenameFilter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import qunar.lego.utils.FormPart;
import qunar.lego.utils.HttpHeader;
import qunar.lego.utils.Pitcher;
import qunar.lego.utils.PitcherResponse;

public class DefaultSender extends QAVSender {
	
	static final String HOST_PATH = "https://log-server.example/api/log/androidUeLog";

	static final String HOST_PATH_DEBUG = "https://log-server-beta.example:9088/api/log/androidUeLog";
	
	//日志上传配置
	final String LogControlerUrl = "https://log-server.example/api/log/logConfig";
	//日志上传配置, Debug
	final String LogControlerUrl_DEBUG = "https://log-server-beta.example:9088/api/log/logConfig";
	
	private static final String debugProxyPath = "https://proxy-beta.example/pitcher-proxy";
	private static final String pitcherProxyPath = "https://proxy.example/pitcher-proxy";
	/**
	 * Names of files being uploaded right now; static, so all senders share it, and each name is
	 * removed again after its request ends, whatever the outcome.
	 */
	static List<String> sendingList = new ArrayList<String>();
	
	private TPConfiguration.IIdsGenerator mIdsGenerator;
	/**
	 * sendLog overwrites this with the vid parsed from the chosen file's name, so the c part
	 * reports the id the log was written under; getCparam falls back to the generator only when it
	 * is empty.
	 */
	String mVid;
	
	public DefaultSender(){
		super();
		requestControl();
	}
	
	
	public void requestControl () {

		new Thread(new Runnable() {
			@Override
			public void run() {
				PitcherResponse response = getPitcher(QAV.getContext(),
													   QAV.isDebug() ? LogControlerUrl_DEBUG : LogControlerUrl,
												   new ArrayList<FormPart>())
											.request();
				
				// A null response, a status of 400 or above, an exception or a missing body all
				// leave the current limits untouched.
				if(response == null || response.respcode>=HttpURLConnection.HTTP_BAD_REQUEST || response.e != null || response.content == null){
					
				 }
				else{
					try {
						String result = new String(response.content, "utf-8");
						Timber.i(result);
						JSONObject jobj = new JSONObject(result); 
						// A missing status yields -1, so only an explicit 0 applies the settings.
						int status = jobj.optInt("status", -1);
						if(status == 0){
						JSONObject data = jobj.optJSONObject("data");
							if(null != data) {
								if (null != data.optJSONObject("log")) {
									JSONObject log = data.optJSONObject("log");
									// A missing min or maxUp falls back to the matching QAV
									// default.
									QAV.setLogC(log.optInt("min", QAV.UELOG_UPLOAD_COUNT), log.optInt("maxUp", QAV.MAX_UPLOAD_COUNT));
								}
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			
			}
		}).start();

	}
	
	
	@Override
	protected String getCparam(Context context) {
		if (mIdsGenerator == null) {
			mIdsGenerator = TPConfiguration.getInstance(context).getIdsGenerator();
		}
		
		// Thrown outside the try below, so it reaches the caller of getCparam.
		if (TextUtils.isEmpty(mIdsGenerator.pid())) {
			throw new RuntimeException("pid 不能为空");
		}
		
		JSONObject jobj = new JSONObject();
        try {
			if (TextUtils.isEmpty(mVid)) {
				mVid = mIdsGenerator.vid();
			}
			
			jobj.put("vid", mVid);
			jobj.put("vname", mIdsGenerator.vname());

			if (!TextUtils.isEmpty(mIdsGenerator.cid())) {
				jobj.put("cid", mIdsGenerator.cid());
			}
			jobj.put("uid", mIdsGenerator.uid());
			jobj.put("model", mIdsGenerator.model());
			jobj.put("osVersion", mIdsGenerator.osVersion());
			jobj.put("pkg", mIdsGenerator.pkg());
			jobj.put("pid", mIdsGenerator.pid());
			jobj.put("ma", mIdsGenerator.ma());
			jobj.put("adid", mIdsGenerator.adid());
			jobj.put("nt", mIdsGenerator.nt());
			jobj.put("mno", mIdsGenerator.mno());
			jobj.put("tsv", mIdsGenerator.tsv());
			jobj.put("ke", mIdsGenerator.ke());
			jobj.put("catom", mIdsGenerator.catom());
		} catch (Exception ignore) {
			Timber.e(ignore, ignore.getMessage());
		}
        
        return jobj.toString();
	}
	
	@Override
	public void sendLog(Context context, File logFileDir) {
		if(!isNetworkConnected(context) || logFileDir.list().length==0){
			return;
		}
		// The request below returns its response directly, so calls from the main thread are
		// refused.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			throw new RuntimeException("Count sendLog on Main Thread!");
		}
		
		String[] files = logFileDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				try {
					if (filename.contains("v") && filename.contains("_")) {
						return true;
					}
				} catch (Exception ignore) {
				}
				return false;
			}
		});
		// Only the name-sorted first file is handled per call; if it is already in flight, nothing
		// is sent, even when other files are waiting.
		Arrays.sort(files);
		if(files.length>0 && !sendingList.contains(files[0])){
			Timber.d("UELogDir length = "+files.length);
			String item = files[0];
			sendingList.add(item);
			// Takes the text before the first underscore minus its first character, e.g.
			// "v123_0001" gives "123".
			mVid = item.split("_")[0].substring(1);
			
			ArrayList<FormPart> formParts = new ArrayList<FormPart>();
			FormPart cPart = new FormPart("c", getCparam(context));
			cPart.addHeader("X-ClientEncoding", "none");
			formParts.add(cPart);
			FormPart uePart = new FormPart("ue",new File(logFileDir, item).getAbsolutePath(),"application/octet-stream");
			// The file's bytes are sent unchanged but labelled gzip, while the c part is labelled
			// uncompressed.
			uePart.addHeader("X-ClientEncoding", "gzip");
			formParts.add(uePart);
			
			PitcherResponse response = getPitcher(context,
												  QAV.isDebug() ? HOST_PATH_DEBUG : HOST_PATH,
												  formParts).request();
			
				// On an error or a status of 400 or above the file stays in the directory, so a
				// later call picks it up again.
				if(response.e!=null){
					Timber.e(response.e, "send error, response.respcode="+response.respcode);
					
				}
				else if(response.respcode>=HttpURLConnection.HTTP_BAD_REQUEST){
					Timber.e("send fail, response.respcode="+response.respcode);
					
				}
				else{
					try {
						Timber.e("上传文件{"+item+"}成功删除,response.content:"+new String(response.content, "utf-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Deleting only on success lets the next call move on to the following file.
					new File(logFileDir, item).delete();
				}
				sendingList.remove(item);
		}
	}

	private Pitcher getPitcher(Context context, String requestUrl, ArrayList<FormPart> formParts){
		HttpHeader reqHeader = new HttpHeader();
		reqHeader.addHeader("X-ClientEncoding", "none");
		//qrid 取当前时间戳
		reqHeader.addHeader("qrid", System.currentTimeMillis() + "");

		Pitcher pitcher = new Pitcher(context,requestUrl,formParts, reqHeader);

		// Every request goes through a proxy, chosen by the same debug flag that picks the target
		// host.
		if(QAV.isDebug()){
			pitcher.setProxyUrl(debugProxyPath);
		}else{
			pitcher.setProxyUrl(pitcherProxyPath);
		}

		return pitcher;
		}
}
