/*
 * Update check request carrying the OS version, keycode, package name, version and sign strings;
 * UpdateResponse.UpdateData has the matching reply fields.
 */
package com.lantalio.qavpm.model.request;

import java.io.Serializable;

public class UpdateRequest extends BaseRequest<UpdateRequest.UpdateData>{
    private static final long serialVersionUID = 8997019719917764212L;
    public static class UpdateData implements Serializable {
        private static final long serialVersionUID = -3944164669692865020L;
        public String osVersion;
        public String keycode;
        public String packageName;
        public String version;
        public String sign;
    }
}
