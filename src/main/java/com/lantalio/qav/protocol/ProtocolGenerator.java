/*
 * Builds delimited tracking strings for UI events: view actions, page transitions, dialog shows,
 * text snapshots, app start and end, traces, set and push records. Most builders put a millisecond
 * timestamp first and join the fields with '*' through setup, while pageLoadDuration joins with
 * '_' instead. The view-action path runs in this order: onViewActionByTransform builds a Keygen
 * from the view, lets an optional KeygenInterceptor add dialog text, derives the action with
 * genAction, and asks the shared mInterceptor whether to drop the event. Only if it is kept does
 * onViewAction assemble the string. Free-text fields go through replace, which swaps the separator
 * characters for full-width look-alikes so values cannot split a field.
 */
package com.lantalio.qav.protocol;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lantalio.qav.Keygen;
import com.lantalio.qav.interceptor.FilterInterceptor;
import com.lantalio.qav.interceptor.Interceptor;
import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.uelog.QAVLog;
import com.lantalio.qav.utils.GroovyArrays;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class ProtocolGenerator {

    /**
     * Upper bound on the total length that formatTextsForPage returns.
     */
    public static final int MAX_TEXT = 4096;

    /**
     * Upper bound on each single entry inside formatTextsForPage.
     */
    public static final int MAX_SINGLE = 1024;

    /**
     * Lower-case hex characters, indexed by a 4-bit nibble value in byteToHexString.
     */
    static char[] hexDigits = {
            '0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9',
            'a',
            'b',
            'c',
            'd',
            'e',
            'f'
    };

    /**
     * Action names that become the second '*' field, after the timestamp.
     */
    public static final String ACTION_TRACE = "trace";

    public static final String ACTION_START = "start";

    public static final String ACTION_END = "end";

    public static final String ACTION_PUSH = "push";

    public static final String ACTION_TO = "to";

    public static final String ACTION_SHOW = "show";

    public static final String ACTION_HYBRID = "hybrid";

    public static final String ACTION_TEXT = "text";

    public static final String ACTION_SET = "set";

    /**
     * Used only by pageLoadDuration, whose fields are joined with '_' and carry no timestamp.
     */
    public static final String ACTION_PAGELOAD_DURATION = "PageLoadDuration";

    public static final String TRACE_TYPE_INNER = "inner";

    public static final String TRACE_TYPE_NORMAL = "normal";

    public static final String START_TYPE_NEW = "new";

    public static final String START_TYPE_RECOVER = "recover";

    public static final String END_TYPE_KILL = "kill";

    public static final String END_TYPE_SWITCH = "switch";

    /**
     * Fallback keys used by alertShow when no page or alert name can be read from the dialog.
     */
    public static final String DEFAULT_PAGE_KEY = "default_page_key";

    public static final String DEFAULT_ALERT_KEY = "default_alert_key";

    /**
     * Shared by every caller of the singleton; when null, no event is filtered. getInstance
     * installs a FilterInterceptor.
     */
    private Interceptor mInterceptor;

    /**
     * volatile so the double-checked read in getInstance sees a fully built generator.
     */
    private static volatile ProtocolGenerator instance;

    /**
     * 单例
     *
     * @return
     */
    public static ProtocolGenerator getInstance() {
        if (null == instance) {
            synchronized (ProtocolGenerator.class) {
                if (null == instance) {
                    // The generator gets its interceptor before it is published to instance, so no
                    // thread sees it without a filter.
                    ProtocolGenerator generator = new ProtocolGenerator();
                    generator.setInterceptor(new FilterInterceptor());
                    instance = generator;
                }
            }
        }
        return instance;
    }

    /**
     * transform prefixes the action name, and the constant also decides how many fields
     * onViewAction and pageTo emit.
     */
    public enum Type {
        Native {
            @Override
            public String transform(String action) {
                return action;
            }
        },
        H5 {
            @Override
            public String transform(String action) {
                return "h5_" + action;
            }
        },
        ReactNative {
            @Override
            public String transform(String action) {
                return "rn_" + action;
            }
        };

        public abstract String transform(String action);
    }

    /**
     * Each constant maps to one of the TRACE_TYPE string constants, which trace writes as its
     * third field.
     */
    public enum TraceType {
        INNER {
            @Override
            public String getType() {
                return TRACE_TYPE_INNER;
            }
        },
        NORMAL {
            @Override
            public String getType() {
                return TRACE_TYPE_NORMAL;
            }
        };

        public abstract String getType();
    }

    /**
     * Maps to the START_TYPE strings used as the third field of start.
     */
    public enum StartType {
        NEW {
            @Override
            public String getType() {
                return START_TYPE_NEW;
            }
        },
        RECOVER {
            @Override
            public String getType() {
                return START_TYPE_RECOVER;
            }
        };

        public abstract String getType();
    }

    /**
     * Maps to the END_TYPE strings used as the third field of end.
     */
    public enum EndType {
        KILL {
            @Override
            public String getType() {
                return END_TYPE_KILL;
            }
        },
        SWITCH {
            @Override
            public String getType() {
                return END_TYPE_SWITCH;
            }
        };

        public abstract String getType();
    }

    /**
     * Replaces the filter for all users of the singleton; passing null turns filtering off.
     */
    public void setInterceptor(Interceptor interceptor) {
        mInterceptor = interceptor;
    }

    /**
     * 根据 view 的事件拦截 根据 type 生成相应的 protocol
     */
    public String onViewActionByTransform(String action, View view, Dialog dialog) {
        // Wraps the dialog so that its title and message are appended to the Keygen texts before
        // the protocol is built.
        return onViewActionByTransform(action, view, new DialogKeygenInterceptor(
                AlertDialogFinder.newFinder(dialog)));
    }

    /**
     * 根据 view 的事件拦截 根据 type 生成相应的 protocol
     */
    public String onViewActionByTransform(String action, View view) {
        // The cast picks the KeygenInterceptor overload, because a bare null would also match the
        // Dialog overload.
        return onViewActionByTransform(action, view, (Keygen.KeygenInterceptor) null);
    }

    /**
     * 根据 view 的事件拦截 根据 type 生成相应的 protocol
     */
    public String onViewActionByTransform(String action, View view,
                                          Keygen.KeygenInterceptor interceptor) {
        // Stays null when the event is filtered or an exception is thrown.
        String result = null;
        // A failure in the custom log is only logged, so it never stops protocol generation.
        try {
            QAVLog.deprecatedCustomLog(view);
        } catch (Throwable e) {
            Timber.e(e, "send custom log error");
        }
        if (null != mInterceptor) {
            mInterceptor.startInterceptor();
        }
        // One timestamp serves as both the request id and the filter's timestamp argument.
        String timestamp = timestamp();
        BossID.setRequestId(timestamp);
        try {
            Keygen keygen = new Keygen(view);
            // Runs before any Keygen field is read, so texts already hold the dialog text when
            // onViewAction uses them.
            if (interceptor != null) {
                interceptor.beforeInterceptor(keygen);
            }
            String realAction = genAction(action, view);
            // An idx of -1 becomes an empty index field; for example, 3 becomes "3".
            String idx = keygen.idx == -1 ? "" : keygen.idx + "";
            // The event is built when there is no filter or the filter returns false; true means
            // it is dropped and null is returned.
            if (null == mInterceptor || !mInterceptor
                    .interceptor(timestamp, idx, realAction, view, keygen)) {
                result = onViewAction(Type.Native, realAction, idx, keygen.getPageName(),
                        keygen.getViewKey(), keygen.getCustomKey(), keygen.texts,
                        BossID.getPageId(), BossID.getRequestId());
            } else {
                Timber.d("过滤掉重复记录action(%s),key(%s)", realAction, keygen.key);
            }
        } catch (Exception e) {
            Timber.e(e, "onViewActionByTransform error");
        }
        return result;
    }

    /**
     * Adds an alert dialog's title and message text to a Keygen's texts.
     */
    public static class DialogKeygenInterceptor implements Keygen.KeygenInterceptor {

        private final AlertDialogFinder finder;

        public DialogKeygenInterceptor(AlertDialogFinder finder) {
            this.finder = finder;
        }

        @Override
        public void beforeInterceptor(Keygen keygen) {
            View titleView = finder.getTitleView();
            View messageView = finder.getMessageView();
            String title = titleView == null ? null
                    : Keygen.getTextByView(titleView, true);
            String message =
                    messageView == null ? null : Keygen.getTextByView(
                            messageView, true);
            // When both are empty, texts is left untouched.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
                // 都为空,直接返回
                return;
            }

            // Each non-empty part gets a ':' prefix. For example, title "Warn" and message "Low"
            // give ":Warn:Low".
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(title)) {
                sb.append(":").append(title);
            }
            if (!TextUtils.isEmpty(message)) {
                sb.append(":").append(message);
            }
            // With empty texts the leading ':' is dropped, giving "Warn:Low"; with texts "OK" the
            // result is "OK:Warn:Low".
            if (TextUtils.isEmpty(keygen.texts)) {
                keygen.texts = sb.substring(1, sb.length());
            }
            else {
                keygen.texts += sb.toString();
            }
        }

    }

    /**
     * Wraps either a Dialog or a View; getContext and findViewById throw IllegalArgumentException
     * for any other type.
     */
    public static class AlertDialogFinder {

        private Object finder;

        private AlertDialogFinder(Object object) {
            finder = object;
        }

        public static AlertDialogFinder newFinder(Object object) {
            return new AlertDialogFinder(object);
        }

        public Context getContext() {
            Context context;
            if (finder instanceof Dialog) {
                context = ((Dialog) finder).getContext();
            }
            else if (finder instanceof View) {
                context = ((View) finder).getContext();
            }
            else {
                throw new IllegalArgumentException("finder type error");
            }
            return context;
        }

        public View findViewById(int id) {
            View v;
            if (finder instanceof Dialog) {
                v = ((Dialog) finder).findViewById(id);
            }
            else if (finder instanceof View) {
                v = ((View) finder).findViewById(id);
            }
            else {
                throw new IllegalArgumentException("finder type error");
            }
            return v;
        }

        /**
         * gain dialog title
         *
         * @return
         */
        public View getTitleView() {
            View view = null;
            try {
                // Looks up the platform's internal "alertTitle" id by name at run time. Any
                // failure, including a wrong finder type, yields null.
                int resId = getContext().getResources()
                        .getIdentifier("alertTitle", "id", "android");
                view = findViewById(resId);
            } catch (Throwable t) {
            }
            return view;
        }

        /**
         * gain dialog message
         *
         * @return
         */
        public View getMessageView() {
            View view = null;
            try {
                // Uses the public android.R.id.message id. Errors are swallowed here the same way.
                view = findViewById(android.R.id.message);
            } catch (Throwable t) {
            }
            return view;
        }

    }

    /**
     * Type protocol like alert.show<br>
     * 在某个界面下{pageKey}下 ALERT 弹出后的页面，两位一般为 alert 的标题和文案
     *
     * @param dialog 弹框
     * @return
     */
    public String alertShow(Dialog dialog) {
        // Output looks like timestamp*show*pageKey:alertKey*hash.
        AlertDialogFinder dialogFinder = AlertDialogFinder.newFinder(dialog);
        View title = dialogFinder.getTitleView();
        View msg = dialogFinder.getMessageView();
        String pageKey = null;
        String alertKey = null;
        Keygen keygen = null;
        // The title view is preferred. alertKey is taken from the page name only when the title is
        // missing and the message is found; otherwise it falls back to DEFAULT_ALERT_KEY.
        if (title != null) {
            keygen = new Keygen(title);
            pageKey = keygen.getPageName();
        }
        else if (msg != null) {
            keygen = new Keygen(msg);
            pageKey = keygen.getPageName(); // alert key = page key
            alertKey = keygen.getPageName();
        }

        // 兼容 page key/alert key 取不到情况
        if (TextUtils.isEmpty(pageKey)) {
            pageKey = DEFAULT_PAGE_KEY;
        }
        if (TextUtils.isEmpty(alertKey)) {
            alertKey = DEFAULT_ALERT_KEY;
        }

        String text = "";
        String result;
        // When neither view is found, the hash is computed over an empty string.
        if (keygen != null) {
            // 收集弹框内全部文本
            StringBuilder tmp = new StringBuilder();
            // Collects every text under the dialog's decor view, not just the title and message.
            keygen.getAllTextByView(dialog.getWindow().getDecorView(), tmp, false);
            text = tmp.toString();
        }
        result = Keygen.getHashWithDialogRules(text);
        // alertKey is never empty here, and the null third argument adds no '^' part.
        text = generateKey(pageKey, alertKey, null);
        result = setup(timestamp(), ACTION_SHOW, text, result);
        return result;
    }

    /**
     * Produces "QAV_PageLoadDuration_<page>_<duration>". A null duration is written as "null" by
     * String.valueOf, and the page name is not escaped with replace.
     */
    public String pageLoadDuration(View src,Long duration) {
        String pageName = "getPageFromNullView";
        if (src != null) {
            pageName = QAVLog.getPageName(src);
        }
        return setupWithUnderline("QAV",ACTION_PAGELOAD_DURATION, pageName, String.valueOf(duration));
    }

    /**
     * 生成文本快照的埋点协议
     *
     * @param pageKey pageKey
     * @param texts   文本信息
     * @return 文本快照的埋点协议, 文本为空时返回 null
     */
    public String textSnapshot(String pageKey, @ProcessedText String texts) {
        // texts is expected to be already processed, so it is not escaped again; only pageKey goes
        // through replace.
        String result;
        if (TextUtils.isEmpty(texts)) {
            Timber.e("text is empty! can not textSnapshot");
            result = null;
        }
        else {
            result = setup(timestamp(), ACTION_TEXT, replace(pageKey), texts);
        }
        return result;
    }

    /**
     * Type protocol like push<br>
     *
     * @param text push内容
     * @return
     */
    public String push(String text) {
        // Produces timestamp*push*escapedText.
        return setup(timestamp(), ACTION_PUSH, replace(text));
    }

    /**
     * Type protocol like set<br>
     * 值为空时不生成协议
     *
     * @param key   keystring值
     * @param value value值
     * @return return
     */
    public String set(String key, String value) {
        // An empty value produces no protocol and returns null.
        if (TextUtils.isEmpty(value)) {
            Timber.d("protocol(%s) check failure!");
            return null;
        }
        // For example, key "a:b" and value "1" give timestamp*a：b:set*1.
        return setup(timestamp(), generateSetAction(key), replace(value));
    }

    /**
     * Type protocol like start<br>
     * 应用启动
     *
     * @param startType '启动' 类型
     * @return return
     */
    public String start(StartType startType) {
        // Produces timestamp*start*new or timestamp*start*recover.
        return setup(timestamp(), ACTION_START, startType.getType());
    }

    /**
     * Type protocol like end<br>
     * 应用退出/至后台
     *
     * @param endType '退出' 类型
     * @return return
     */
    public String end(EndType endType) {
        // Produces timestamp*end*kill or timestamp*end*switch.
        return setup(timestamp(), ACTION_END, endType.getType());
    }

    /**
     * Type protocol like trace <br>
     *
     * @param type    trace type
     * @param message 消息
     * @return
     */
    public String trace(TraceType type, String message) {
        // Produces timestamp*trace*inner|normal*escapedMessage.
        return setup(timestamp(), ACTION_TRACE, type.getType(), replace(message));
    }

    /**
     * Type protocol like hybrid<br>
     *
     * @return
     */
    public String hybrid(@ProcessedText String data) {
        // data is written as-is, without replace.
        return setup(timestamp(), ACTION_HYBRID, data);
    }

    private static String timestamp() {
        // Milliseconds since the epoch, rendered as a decimal string.
        return System.currentTimeMillis() + "";
    }

    /**
     * Joins the fields with '*' and adds no trailing separator. A null element leaves an empty
     * field but keeps its separator, so setup("1","push",null) gives "1*push*".
     */
    private static String setup(String... data) {
        if (data == null || data.length == 0) {
            Timber.d("ProtocolGenerator setup failure , args is empty!");
        }
        int len = data.length;
        // The capacity is only a sizing hint; the builder grows as needed.
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            String s = data[i];
            if (s != null) {
                sb.append(s);
            }
            // 处理 * 的问题
            if (i != len - 1) {
                sb.append("*");
            }
        }
        return sb.toString();
    }

    /**
     * Same joining rules as setup, but with '_' as the separator.
     */
    private static String setupWithUnderline(String... data) {
        if (data == null || data.length == 0) {
            Timber.d("ProtocolGenerator setup failure , args is empty!");
        }
        int len = data.length;
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            String s = data[i];
            if (s != null) {
                sb.append(s);
            }
            // 以 _ 分隔
            if (i != len - 1) {
                sb.append("_");
            }
        }
        return sb.toString();
    }

    /**
     * 格式化文本
     *
     * @param list 文本列表
     * @return 文本
     */
    @ProcessedText
    public static String formatTexts(List<String> list) {
        // Defaults to shortening long entries with an MD5 suffix.
        return formatTexts(list, true);
    }

    /**
     * 格式化文本
     *
     * @param list 文本列表
     * @return 文本
     */
    @ProcessedText
    public static String formatTexts(List<String> list, boolean needMD5) {
        // A null or empty list gives null. A list whose entries are all empty gives "", because
        // empty entries are skipped.
        String str = null;
        if (list == null || list.size() == 0) {
            str = null;
        }
        else {
            StringBuilder sb = new StringBuilder();
            for (String s : list) {
                if (!TextUtils.isEmpty(s)) {
                    s = replace(s);
                    // Entries longer than 16 characters after escaping are cut to the first 8
                    // characters plus the first 8 hex digits of their MD5. A 20-character entry
                    // therefore becomes 16 characters.
                    if (needMD5 && s.length() > 16) {
                        String cache = getMD5(s);
                        if (!TextUtils.isEmpty(cache) && cache.length() >= 8) {
                            cache = cache.substring(0, 8);
                        }
                        else {
                            // If the digest is unavailable, "error" is appended instead, giving 13
                            // characters.
                            cache = "error";
                        }
                        s = s.substring(0, 8) + cache;
                    }
                    // Entries are joined with ':' and carry no leading separator.
                    if (0 != sb.length()) {
                        sb.append(":");
                    }
                    sb.append(s);
                }
            }
            str = sb.toString();
        }
        return str;
    }

    /**
     * 格式化文本
     *
     * @param list 文本列表
     * @return 文本
     */
    @ProcessedText
    public static String formatTextsForPage(List<String> list) {
        // Returns null when GroovyArrays reports the list as empty. Entries are escaped with
        // QAVLog.replace, not with this class's replace.
        String str = null;
        if (!GroovyArrays.isEmpty(list)) {
            StringBuilder sb = new StringBuilder();
            for (String s : list) {
                // 单页面最多只能解析 4K 的文本
                if (sb.length() > MAX_TEXT) {
                    // 截取前 4K 文本
                    Timber.d("文本过长!截取文本! %s", s);
                    str = sb.substring(0, MAX_TEXT);
                    break;
                }
                if (!TextUtils.isEmpty(s)) {
                    // 每一个控件最多不超过 1024 个字符
                    s = QAVLog.replace(s);
                    // For example, a 1500-character entry is cut to its first 1024 characters.
                    if (s.length() > MAX_SINGLE) {
                        Timber.d("文本过长!截取文本! %s", s);
                        s = s.substring(0, MAX_SINGLE);
                    }
                    if (0 != sb.length()) {
                        sb.append(":");
                    }
                    sb.append(s);
                }
            }
            // Reached when the loop ends without a break; the result is still capped at MAX_TEXT.
            if (null == str) {
                str = sb.length() > MAX_TEXT ? sb.substring(0, MAX_TEXT) : sb.toString();
            }
        }
        return str;
    }

    /**
     * get md5 by string
     *
     * @param message string
     * @return md5
     */
    public static String getMD5(String message) {
        // Returns 32 lower-case hex characters, or null when MD5 is unavailable. The bytes come
        // from the platform default charset.
        String str = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(message.getBytes());
            str = byteToHexString(digest);

        } catch (NoSuchAlgorithmException e) {

        }
        return str;
    }

    /**
     * Reads exactly 16 bytes, the MD5 digest size.
     */
    private static String byteToHexString(byte[] tmp) {
        char[] str = new char[32];
        int k = 0;
        for (int i = 0; i < 16; i++) {
            byte byte0 = tmp[i];
            // The byte is sign-extended to an int, but the mask keeps only the high nibble. For
            // example, 0xAB becomes 'a' here and 'b' on the next line.
            str[(k++)] = hexDigits[(byte0 >>> 4 & 0xF)];
            str[(k++)] = hexDigits[(byte0 & 0xF)];
        }
        return new String(str);
    }

    /**
     * @param pageKey  pageKey
     * @param viewKey  viewKey
     * @param dspidKey dspidKey
     * @return
     */
    public static String generateKey(String pageKey, String viewKey, String dspidKey) {
        // For example, ("Home","btn",null) gives "Home:btn", and a dspid "x" gives "Home:btn^x". A
        // null page or view key is written as "null", because replace returns null unchanged.
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(replace(pageKey)).append(":").append(replace(viewKey));// 点击位置的关键值

        // 增加dspid,分先后顺序
        if (!TextUtils.isEmpty(dspidKey)) {
            keyBuilder.append("^").append(replace(dspidKey));
        }

        return keyBuilder.toString();
    }

    public String onViewAction(Type type, String action, String index, String pageKey,
                               String viewKey, String dspidKey,
                               @ProcessedText String texts) {
        // pageId and requestId are passed as null, so the Native form ends with two empty fields.
        return onViewAction(type, action, index, pageKey, viewKey, dspidKey, texts, null, null);
    }

    public String onViewAction(Type type, String action, String index, String pageKey,
                               String viewKey, String dspidKey,
                               @ProcessedText String texts, String pageId, String requestId) {
        String result;
        // ReactNative and H5 emit five fields. Native emits seven, adding the page id and request
        // id, e.g. t*click:Button*3*Home:btn*OK*p1*r1.
        switch (type) {
            case ReactNative:
            case H5:
                result = setup(timestamp(), type.transform(action), replace(index),
                        generateKey(pageKey, viewKey, dspidKey), texts);
                break;
            case Native:
                result = setup(timestamp(), type.transform(action), replace(index),
                        generateKey(pageKey, viewKey, dspidKey), texts, pageId, requestId);
                break;
            default:
                // default to Native
                result = setup(timestamp(), type.transform(action), replace(index),
                        generateKey(pageKey, viewKey, dspidKey), texts, pageId, requestId);
                break;
        }
        return result;
    }

    public String pageTo(Type type, String fromPageKey, String toPageKey) {
        return pageTo(type, fromPageKey, toPageKey, null, null);
    }

    public String pageTo(Type type, String fromPageKey, String toPageKey, String fromPageId,
                         String toPageId) {
        String result;
        // ReactNative and H5 emit only the two page keys, giving e.g. t*h5_to*A*B. Native also
        // appends the escaped page ids.
        switch (type) {
            case ReactNative:
            case H5:
                result = setup(timestamp(), type.transform(ACTION_TO), replace(fromPageKey),
                        replace(toPageKey));
                break;
            case Native:
                result = setup(timestamp(), type.transform(ACTION_TO), replace(fromPageKey),
                        replace(toPageKey), replace(fromPageId), replace(toPageId));
                break;
            default:
                // default to Native
                result = setup(timestamp(), type.transform(ACTION_TO), replace(fromPageKey),
                        replace(toPageKey), replace(fromPageId), replace(toPageId));
                break;
        }
        return result;
    }

    /**
     * 生成{action:viewClassName} 格式的 action
     *
     * @param action 动作
     * @param v      view
     * @return 格式{action:viewClassName}
     */
    public static String genAction(String action, View v) {
        // For example, action "click" on a Button gives "click:Button".
        StringBuilder uiActionBuilder = new StringBuilder();
        // 动作:view的类名
        uiActionBuilder.append(replace(action)).append(":").append(replace(v.getClass().getSimpleName()));
        return uiActionBuilder.toString();
    }

    public static String generateSetAction(String key) {
        // An empty key yields plain "set"; otherwise the result is the escaped key followed by
        // ":set".
        return !TextUtils.isEmpty(key) ? replace(key) + ":" + ACTION_SET : ACTION_SET;
    }

    public static String replace(String str) {
        // Swaps |, *, :, & and ^ for full-width forms, turns a newline into "、Ｎ", then trims. For
        // example, "a:b*c" becomes "a：b＊c". A null or empty string is returned unchanged.
        return !TextUtils.isEmpty(str) ? str.replace("|", "｜").replace("*", "＊").replace(":",
                "：").replace("&","＆").replace("\n", "、Ｎ").replace("^", "＾").trim() : str;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ProtocolGenerator() {
    }

}
