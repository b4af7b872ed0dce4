/*
 * Reply to a bind-info query; model BindInfo.copyFrom copies each nested BindInfo entry into the
 * model, mapping manualPoint into both respBind and manualPoint.
 */
package com.lantalio.qavpm.model.response;

import java.io.Serializable;
import java.util.List;

public class QueryBindInfoResponse extends BaseResponse<QueryBindInfoResponse.BindInfoData> {
    private static final long serialVersionUID = 1825162923720076537L;

    public static class BindInfoData implements Serializable {
        private static final long serialVersionUID = -7229617073746328021L;
        public BindInfo[] binds;
    }

    /**
     * One binding as returned: keys, display fields, flags and statistics arrays.
     */
    public static class BindInfo implements Serializable {
        private static final long serialVersionUID = 5099854278395864293L;
        //key的列表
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
        //是否显示收藏
        public boolean showFavorite;
        //是否需要上传图片
        public boolean needUploadPic;
        public boolean mKeyIndex;

        public boolean mKeyText;
        public String keyIndex;
        //key的文本
        public List<String> keyTexts;
        public String actionId;
        //key的文本说明
        public List<String> descKeyTexts;
        /**
         * copyFrom passes these six arrays (label, pv, uv and their recent counterparts) to the
         * model by reference, without copying.
         */
        public String[] label;
        public int[] pv;
        public int[] uv;
        public String[] recentLabel;
        public int[] recentPv;
        public int[] recentUv;
        /**
         * Starts as false, so it stays false unless the reply sets it.
         */
        public boolean manualPoint = false;
    }
}
