/*
 * Request that saves bindings; its payload is an array of the nested BindInfo, which model
 * BindInfo.buildRequest produces.
 */
package com.lantalio.qavpm.model.request;

import java.io.Serializable;
import java.util.List;

public class SaveBindInfoRequest extends BaseRequest<SaveBindInfoRequest.SaveBindInfoData> {
    private static final long serialVersionUID = 7302082865954584417L;
    public static class SaveBindInfoData implements Serializable {
        private static final long serialVersionUID = 3201998304791697861L;
        public BindInfo[] binds;
    }

    /**
     * Wire form of one binding to save. It shares the key fields with
     * QueryBindInfoResponse.BindInfo, drops the statistics and display flags, and adds picUrl.
     */
    public static class BindInfo implements Serializable {
        private static final long serialVersionUID = 8745398339144409593L;
        public List<String> keys;
        //是否收藏
        public boolean isFavorite;
        public int flag;
        //分组名称
        public String section;
        //标题
        public String title;
        //备注
        public String remark;
        /**
         * mKeyIndex and mKeyText travel alongside keyIndex and keyTexts; buildRequest copies them
         * over unchanged from the model.
         */
        public boolean mKeyIndex;

        public boolean mKeyText;
        public String keyIndex;
        //key的文本
        public List<String> keyTexts;
        //key的文本说明
        public List<String> descKeyTexts;
        //图片Url
        public String picUrl;
        public boolean manualPoint;
    }
}
