/*
 * Reply to an image upload, giving the stored image url and its file size as an int.
 */
package com.lantalio.qavpm.model.response;

import java.io.Serializable;

public class UploadImageResponse extends BaseResponse<UploadImageResponse.UploadImageData> {
    private static final long serialVersionUID = 9043279025529435164L;

    public static class UploadImageData implements Serializable {
        private static final long serialVersionUID = 8728401107136143138L;
        //图片地址
        public String url;
        //图片文件大小
        public int fileSize;
    }
}
