/*
 * Integer error codes with their meanings in trailing comments, grouped by range: 10000 to 10012
 * for invalid views, parameters, data, timeouts and call failures, 10101 to 10105 for missing
 * permissions, and 20204 for a failed camera capture.
 */
package com.lantalio.react.exp;

public class ErrorConstants {

    /**
     * The codes are plain ints rather than an enum, so callers compare them by value and nothing
     * checks that a passed int is one of them.
     */
    public static final int QRCTErrorCodeViewInvalid = 10000;//view元素无效
    public static final int QRCTErrorCodeApiNotExist = 10001;//此接口不存在
    public static final int QRCTErrorCodeParamTypeInvalid = 10002;//参数类型无效

    public static final int QRCTErrorCodeParamIsNil = 10003;//此参数不能为空
    public static final int QRCTErrorCodeParamInvalid = 10004;//此参数无效

    public static final int QRCTErrorCodeDataAcquireFailed = 10005;//采集数据失败
    public static final int QRCTErrorCodeFunctionNotSupported = 10006;//功能不支持（机器不支持、屏幕不支持）
    public static final int QRCTErrorCodeDateFormatInvalid = 10007;//时间格式无效
    public static final int QRCTErrorCodeDateRangeInvalid = 10008;//时间范围无效
    public static final int QRCTErrorCodeRemoteServiceUnavailable = 10009;//远程服务不可用

    public static final int QRCTErrorCodeTimeout = 10010;//接口调用超时  回调返回结果
    public static final int QRCTErrorCodeException = 10011;//接口调用异常
    public static final int QRCTErrorCodeRunAtSameTime = 10012;//接口不能在同一时刻调用

    /**
     * Permission codes start a separate block at 10101, leaving no constants between 10012 and
     * 10101.
     */
    public static final int QRCTErrorCodeCameraPermission = 10101; //相机无权限
    public static final int QRCTErrorCodeLibraryPermission = 10102; //相册无权限
    public static final int QRCTErrorCodeLocationPermission = 10103; //地理位置无权限
    public static final int QRCTErrorCodeAudioPermission = 10104; //音频无权限
    public static final int QRCTErrorCodeABAddressPermission = 10105; //通讯录无权限


    public static final int QRCTErrorCodeCameraCapture = 20204;//相机拍照失败
}
