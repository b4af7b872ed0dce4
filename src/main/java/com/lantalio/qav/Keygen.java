/*
 * Derives an identity for a view so its events can be logged and matched. Three values are built:
 * an XPath-like path from walking up the parent chain, a text summary from the view's descendants,
 * and a key combining page name, path and an optional custom key. The constructor computes all
 * three at once and keeps the view, so the page-oriented text can be computed lazily later. Static
 * helpers normalize text through QAVLog.replace, shorten long strings with an MD5 suffix and
 * convert digests to hex. List-like ancestors set idx to the item position.
 */
package com.lantalio.qav;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.uelog.QAVLog;
import com.lantalio.qav.uelog.QAVOpenApi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Keygen {
	/**
	 * Lookup table used by byteToHexString, with one entry for each nibble value from 0 to 15.
	 */
	static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * Lazily filled cache of the unhashed text. Once it is non-empty, neither getTextsForPM nor
	 * getTextsByDialogForPM recomputes it, so whichever runs first decides whether the dialog
	 * title and message are included.
	 */
	private String textsForPM;

	public Keygen(View view) {
		initWithView(view);
	}

	public interface KeygenInterceptor {
		void beforeInterceptor(Keygen keygen);
	}

	/**
	 * Item position within the first list-like ancestor found by initXPath, or -1 when there is
	 * none. setIdx overwrites it without touching hasIdx.
	 */
	public int idx = -1;
	/**
	 * Ensures only the nearest list-like ancestor, which is first in the bottom-up walk, sets idx
	 * and gets a '-' placeholder.
	 */
	private boolean hasIdx = false;
	public void setIdx(int idx) {
		this.idx = idx;
	}

	public String key;
	public String xpath;
	public String texts;
	// view for cache
	private View view;

	/**
	 * xpath must be computed before key, which embeds it. texts uses the hashed variant of the
	 * text.
	 */
	private void initWithView(View view) {
		this.view = view;
		xpath = initXPath(view);
		texts = initText(view);
		key =generateKey(QAVLog.getPageName(view), xpath,
				QAVOpenApi.getCustomKey(view));
	}
	public String getPageName(){
		return QAVLog.getPageName(this.view);
	}
	public String getViewKey(){
		return xpath;
	}
	public String getCustomKey(){
		return QAVOpenApi.getCustomKey(this.view);
	}
	/**
	 * Example: page Home, xpath /TextView[0] and custom key buy give Home:/TextView[0]^buy,
	 * assuming QAVLog.replace leaves those strings unchanged.
	 */
	private String generateKey(String pageName, String xpath, String customKey){
		String key = QAVLog.replace(pageName) + ":" + xpath;
		if (!TextUtils.isEmpty(customKey)) {
			//有定制key，拼接在key后
			key += "^" + QAVLog.replace(customKey);
		} 
		return key;
	}

	/**
	 *
	 * 用于setur pm id
	 */
	public String getTextsForPM() {
		if (TextUtils.isEmpty(textsForPM)) {
			textsForPM = initText(view, false);
		}
		return textsForPM;
	}
	/**
	 * 获取适配弹窗类型界面的setur text
	 */
	public String getTextsByDialogForPM(ProtocolGenerator.AlertDialogFinder alertDialogFinder) {
		// The title and message texts are hashed while the view's own text is not. They are
		// appended with ':' only when the cache was empty.
		if (TextUtils.isEmpty(textsForPM)) {
			textsForPM = initText(view, false);
			View titleView = alertDialogFinder.getTitleView();
			View messageView = alertDialogFinder.getMessageView();
			String title = titleView == null ? null : getTextByView(titleView, true);
			String message = messageView == null ? null : getTextByView(messageView, true);
			//特殊拼接规则处理
			if (!TextUtils.isEmpty(title)) {
				textsForPM += ":"+title;
			}
			if (!TextUtils.isEmpty(message)) {
				textsForPM += ":"+message;
			}
		}
		return textsForPM;
	}
	/**
	 * Walks the ancestors from nearest to outermost, prepending one /Class[index] segment per
	 * step, so the finished path reads downwards. At each step, view is the current child and
	 * viewParent is its parent; the segment names the child's class and its index in that parent.
	 */
	private String initXPath(View view) {
		if (view == null) {
			return "";
		}
		final View oriView = view;
		List<ViewParent> views = collectViews(view);
		views = dropSystemWindows(views);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < views.size(); i++) {
			ViewParent viewParent = views.get(i);
			if (!(viewParent instanceof View)) {
				Timber.e("initXPath but found unknown type(%s)", viewParent.getClass().getName());
				continue;
			}
			int idx = -1;
			// 最后一个view，我们需要判断一下，childView是否是viewGroup
			if (i == views.size() - 1) {
				if (view.getParent() instanceof ViewGroup) {
					idx = ((ViewGroup) (view.getParent())).indexOfChild(view);
				}
			} else if (viewParent instanceof ViewGroup) {
				idx = ((ViewGroup) viewParent).indexOfChild(view);
			}

			String vInfo = "/" + view.getClass().getSimpleName() + "[";
			// An AbsListView parent sets idx to first visible position plus child index, so first
			// visible 10 and child index 2 give 12. The segment shows '-' instead of the index, so
			// rows at different positions yield the same path.
			if (!hasIdx && viewParent instanceof AbsListView) {
				// only the first
				hasIdx = true;
				this.idx = ((AbsListView) viewParent).getFirstVisiblePosition() + idx;
				vInfo += "-";
			} else if (viewParent instanceof ViewGroup && !hasIdx && QAVOpenApi.isListView((View) viewParent)) {
				// only the first for customize listview
				hasIdx = true;
				this.idx = idx;
				vInfo += "-";
			} else {
				vInfo += idx;
			}
			vInfo += "]";

			builder.insert(0, vInfo);
			view = (View) viewParent;

			if (i == views.size() - 1) {
				// The decor name is prefixed once, after the outermost segment is inserted.
				builder.insert(0, PreloadClass.getDecorName((View) viewParent));
			}
		}
		// A key set through QAVOpenApi is appended after '-', so views with equal paths can be
		// told apart.
		String key = QAVOpenApi.getKey(oriView);
		if (!TextUtils.isEmpty(key)) {
			builder.append("-").append(QAVLog.replace(key));
		}
		return builder.toString();
	}

	private String initText(View view) {
		return initText(view,true);
	}

	/**
	 * Joins with ':' the descendant texts, then any custom text, then a checked state. A
	 * CompoundButton reports its own isChecked; other views only report a state supplied through
	 * QAVOpenApi. Empty pieces are skipped, so no leading or doubled separators appear.
	 */
	private String initText(View view, boolean isMd5) {
		StringBuilder builder = new StringBuilder("");
		long millisecond = System.currentTimeMillis();
		deepText(view, builder, false, isMd5);
		String ctext = QAVOpenApi.getCustomText(view);
		if (!TextUtils.isEmpty(ctext)) {
			if (builder.length() != 0) {
				builder.append(":");
			}
			builder.append(getTextByRules(null, ctext, isMd5));
		}
		if (view instanceof CompoundButton) {
			boolean isChecked = ((CompoundButton) view).isChecked();
			if (builder.length() != 0) {
				builder.append(":");
			}
			builder.append(isChecked ? STATE_CHECKED : STATE_UNCHECKED);
		} else {
			String checkedState = QAVOpenApi.getCheckedViewState(view);
			if (!TextUtils.isEmpty(checkedState)) {
				if (builder.length() != 0) {
					builder.append(":");
				}
				builder.append(checkedState);
			}
		}
		long end = System.currentTimeMillis();
		if (QAV.isDebug()) {
			Timber.d("initText waste %d", end - millisecond);
		}
		return builder.toString();
	}

	/**
	 * @param isDeep
	 *            标记是否是递归第一层调用，第一层调用的时候不用判断标记，遍历子view;
	 */
	private void deepText(View view, StringBuilder builder, boolean isDeep, boolean isMd5) {
		// Below the top level, a clickable view counts as a separate target and its subtree is
		// skipped. The top view itself is always traversed, even when it is clickable.
		if (isDeep && view.isClickable()) {
			return;
		}
		if(view instanceof ViewGroup){
			for(int i = 0;i < ((ViewGroup)view).getChildCount();i++){
				deepText(((ViewGroup)view).getChildAt(i),builder,true,isMd5);
			}
			return;
		}
		String desc = getTextByView(view, isMd5);
		if(!TextUtils.isEmpty(desc)){
			if(builder.length()!=0){
				builder.append(":");
			}
			builder.append(desc);
		}
	}
	/**
	 * 递归取所有子view的文本信息
	 */
	public void getAllTextByView(View view, StringBuilder builder, boolean isMd5){
		// Unlike deepText, this does not stop at clickable descendants.
		if(view instanceof ViewGroup){
			for(int i = 0;i < ((ViewGroup)view).getChildCount();i++){
				getAllTextByView(((ViewGroup)view).getChildAt(i),builder,isMd5);
			}
		} else{
			String desc = getTextByView(view, isMd5);
			if(!TextUtils.isEmpty(desc)){
				if(builder.length()!=0){
					builder.append(":");
				}
				builder.append(desc);
			}
		}
	}

	/**
	 * Messages longer than 100 characters after replace are cut to 100 and suffixed with the first
	 * 8 hex digits of the MD5 of the cut text, giving 108 characters, or 105 if the digest is
	 * missing. Shorter messages come back only normalized.
	 */
	public static String getHashWithDialogRules(String msg){
		if (!TextUtils.isEmpty(msg)){
			msg = QAVLog.replace(msg);
			if (!TextUtils.isEmpty(msg) &&msg.length() > 100){
				msg = msg.substring(0,100);
				String md5 =Keygen.getMD5(msg);
				if (!TextUtils.isEmpty(md5) && md5.length()>= 8){
					md5 = md5.substring(0,8);
				}else{
					md5 = "error";
				}
				msg = msg + md5;
			}
		}
		return  msg;
	}

	public static String getTextByView(View view,boolean isMd5) {
		String desc = getTextImmediate(view);
		return getTextByRules(view, desc, isMd5);
	}

	/**
	 * Returns null for empty input. When hashing is requested, text longer than 16 characters
	 * after replace is shortened by getHashWithRules.
	 */
	public static String getTextByRules(View view,String desc, boolean isMd5){
		if (!TextUtils.isEmpty(desc)) {
			desc = QAVLog.replace(desc);
			if(isMd5 && desc.length() > 16){
				//desc 长度大于16时做hash处理
				desc = getHashWithRules(view, desc, getMD5(desc));
			}
			return desc;
		} else {
			return null;
		}
	}

	/**
	 * With no view, a 20-character custom text becomes its first 8 characters plus the first 8
	 * digest digits. Image views yield only the first 16 digest digits. Other views delegate to
	 * the two-argument overload.
	 */
	public static String getHashWithRules(View view,String desc, String md5){
		if(QAV.isDebug()){
			Timber.d("view(%s) desc before hash (%s) , md5 (%s)", view == null?"null":view.getClass().getSimpleName(),desc,md5);
		}
		if(view == null){
			String handleDesc = desc.substring(0,8);
			md5 = (TextUtils.isEmpty(md5) || md5.length()<8)?"error":md5.substring(0,8);
			return handleDesc + md5;
		}
		if(view instanceof ImageView){
			//如果长度不足16 返回error
			md5 = (TextUtils.isEmpty(md5) || md5.length()<16)?"error":md5.substring(0,16);
			return md5;
		}
		return getHashWithRules(desc, md5);
	}

	/**
	 * A desc of at most 8 characters is kept whole. A null digest or one shorter than 8 becomes
	 * "error".
	 */
	public static String getHashWithRules(String desc, String md5){
		String handleDesc = desc;
		if(!TextUtils.isEmpty(desc) && desc.length() > 8){
			handleDesc = desc.substring(0,8);
		}
		md5 = (TextUtils.isEmpty(md5) || md5.length()<8)?"error":md5.substring(0,8);
		return handleDesc + md5;
	}

	/**
	 * Tries, in order: a TextView's text, then its hint when the text is empty, then an
	 * ImageView's URL from PreloadClass, and finally the content description.
	 */
	public static String getTextImmediate(View view) {
		CharSequence desc = null;
		if (TextUtils.isEmpty(desc) && view instanceof TextView) {
			CharSequence cs = ((TextView) view).getText();
			desc = TextUtils.isEmpty(cs) ? ((TextView) view).getHint() : cs;
		}
		if (TextUtils.isEmpty(desc) && view instanceof ImageView) {
			desc = PreloadClass.getImageUrl(view);
		}
		if (TextUtils.isEmpty(desc)) {
			desc = view.getContentDescription();
		}
		return desc == null ? null : desc.toString();
	}

	/**
	 * 计算字符串的MD5值
	 * @param content 需要计算的内容
	 */
	public static String getMD5(String content) {
		// Returns null if MD5 is unavailable. getBytes uses the platform default charset, so
		// non-ASCII text hashes according to that encoding.
		String hexStr = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md5 = digest.digest(content.getBytes());
			hexStr = byteToHexString(md5);
		} catch (NoSuchAlgorithmException e) {

		}
		return hexStr;
	}
	/**
	 * 将字节数组转换为MD5格式字符串
	 */
	private static String byteToHexString(byte[] bytes) {
		// The buffer is fixed at 32 characters, matching the 16 bytes of an MD5 digest. The mask
		// after the unsigned shift keeps only the high nibble of sign-extended bytes.
		char[] resultCharArray = new char[16 * 2];
		int index = 0;
		for (byte b : bytes) {
			resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
			resultCharArray[index++] = hexDigits[b & 0xf];
		}
		return new String(resultCharArray);
	}

	private List<ViewParent> collectViews(View view) {
		List<ViewParent> views = new ArrayList<ViewParent>();
		// Collects ancestors nearest first, ending with the root ViewParent, which need not be a
		// View.
		ViewParent parent = view.getParent();
		while (parent != null) {
			views.add(parent);
			parent = parent.getParent();
		}
		return views;
	}

	/**
	 * Scans from the root end toward the view for the ancestor whose resource id is
	 * android:id/content, skipping ancestors with no id or an app-level id (top byte 2 or more).
	 * When it is found, the result keeps the ancestors below it and then adds the second-outermost
	 * ancestor. If it is not found, the list is returned unchanged.
	 */
	private List<ViewParent> dropSystemWindows(List<ViewParent> views) {

		int max = views.size();
		int middle = -1;
		for (int i = max - 1; i >= 0; i--) {
			ViewParent viewParent = views.get(i);
			if (viewParent instanceof View) {
				View parentView = (View) viewParent;
				int id = parentView.getId();
				String idName = null;
				if (id == View.NO_ID) {
					Timber.d("ignore NO_ID view at index (%d)", i);
					continue;
				}
				// id >= 0x02000000
				else if (id >>> 24 >= 2) {
					Timber.d("ignore NO_SYSTEM_ID view at index(%d) , prefix id(%d)", i, id >>> 24);
					continue;
				} else {
					try {
						idName = parentView.getResources().getResourceName(id);
					} catch (Throwable e) {
						Timber.e(e, "error when dropSystemWindows index(%d)", i);
					}
					if ("android:id/content".equals(idName)) {
						middle = i;
						Timber.d("found content view , index(%d) ,type(%s)", middle, viewParent.getClass().getSimpleName());
						break;
					}
				}
			}
		}

		if (middle == -1) {
			Timber.d("not found content view");
		} else {
			// newViews is backed by views, so the add also inserts into views at index middle. The
			// argument is read before that insert.
			List<ViewParent> newViews = views.subList(0, middle);
			if (max - 2 >= 0) {
				newViews.add(views.get(max - 2));
			} else {
				Timber.e("dropSystemWindows found error ");
			}
			return newViews;
		}

		return views;
	}

	/**
	 * Labels that initText appends for a CompoundButton's checked state.
	 */
	public static final String STATE_UNCHECKED = "取消";
	public static final String STATE_CHECKED = "选中";

}
