/*
 * Update check reply with version, url, sign, package name, minimum OS version, keycode, message
 * strings and the forceUpdate and needUpdate flags. UpdateData is a non-static inner class, so
 * each instance holds a reference to an enclosing UpdateResponse.
 */
package com.lantalio.qavpm.model.response;

import java.io.Serializable;

public class UpdateResponse extends BaseResponse<UpdateResponse.UpdateData> {
    private static final long serialVersionUID = -6679474736989818492L;

    public class UpdateData implements Serializable {
        private static final long serialVersionUID = -4139261460553445078L;
        public String version;
        public String url;
        public String sign;
        public String packageName;
        public String minOsVersion;
        public String keycode;
        public String updateMsg;
        public boolean forceUpdate;
        public boolean needUpdate;
        public String alertMsg;
    }
}
