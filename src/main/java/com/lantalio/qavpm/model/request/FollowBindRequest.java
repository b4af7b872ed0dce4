/*
 * Request whose payload names a single key with its index and text settings; unlike QueryBindKey,
 * it carries one keyText string rather than a list.
 */
package com.lantalio.qavpm.model.request;

import java.io.Serializable;

public class FollowBindRequest extends BaseRequest<FollowBindRequest.FollowBindData> {
    private static final long serialVersionUID = 5449066826742121888L;
    public static class FollowBindData implements Serializable {
        private static final long serialVersionUID = 6517126079878065547L;
        public String key;
        public boolean mKeyIndex;
        public boolean mKeyText;
        public String keyIndex;
        public String keyText;
    }
}
