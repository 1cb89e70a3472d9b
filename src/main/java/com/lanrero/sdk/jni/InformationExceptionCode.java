/*
 * Lists the error codes used by the information layer, each constant holding its int value. Going
 * by their comments, 0 means success, 1001–1005 are server-side faults, 2001–2016 are request and
 * credential problems, 5000 is a network failure, the 9000x codes cover device binding and auth,
 * and 100000 upward are client-side conditions. The enum has no reverse lookup from int to
 * constant, so codes carried as ints, as in InformationException, must be compared against
 * getValue().
 */
package com.lanrero.sdk.jni;

public enum InformationExceptionCode {
    /**
     * 没有错误
     */
    NOERR(0),
    /**
     * 未知错误
     */
    UNKNOWN(1001),
    /**
     * 内部错误，服务端内部错误
     */
    INTERNAL(1002),
    /**
     * 数据库错误
     */
    MYSQL(1003),
    /**
     * redis错误
     */
    REDIS(1004),
    /**
     * 数据不存在
     */
    NOT_FOUND(1005),
    /**
     * 无效请求参数，除`uuid`和`passwd`外的请求参数格式不合法
     */
    INVALID_PARAM(2001),
    /**
     * 无效请求，请求`uuid`或`passwd`格式不合法，验证码错误
     */
    INVALID_FORMAT(2002),
    /**
     * 加密错误
     */
    ENCRYPT_ERROR(2003),
    /**
     * 无效请求，请求已过期或者请求已失败或者请求不存在
     */
    INVALID_REQUEST(2004),
    /**
     * uuid错误，不满足要求
     */
    INVALID_USER(2007),
    /**
     * 权限不足，用户访问云端资源时没有访问的权限
     */
    PERMISSION_DENIED(2008),
    /**
     * 证书验证失败
     */
    INVALID_CERTIFICATE(2016),
    /**
     * 网络错误，请求结果为负，无网络或者网络不佳，请求超时。
     * 包括电视盒子请求云端服务器时出现的网络错误。
     */
    NET_ERROR(5000),
    /**
     * 无效的绑定ID，不存在的绑定ID
     */
    BINDDEV_INVALID(90001),
    /**
     * 设备未绑定，无法进行其他请求
     */
    NOT_BIND_DEV(90002),
    /**
     * 认证信息（accessToken）过期
     */
    AUTH_TIMEOUT(90004),

    /**
     * 未定义
     */
    DEFAULT(100000),
    /**
     * 未实现
     */
    NOT_IMPLEMENTED(100001),
    /**
     * 类没有找到
     */
    CLASS_NOT_FOUND(100002),
    /**
     * JSON解析错误
     */
    JSON_ANALYZE(100003),
    /**
     * 无效存储，设备存储挂载出现问题
     */
    INVALID_STORAGE(100004),
    /**
     * 访问服务器失败
     */
    HTTP_ERROR(100005),
    /**
     * 正在安装应用
     */
    APP_INSTALLING(100006),
    /**
     * 操作冲突
     */
    CONFLICT(100007),
    /**
     * 磁盘空间不足
     */
    DISK_FULL(100008),
    /**
     * 应用正在恢复中，不允许操作
     */
    RECOVERING(100009),
    /**
     * 服务器上存在相同的key值，冲突
     */
    DUPLICATE_KEY(100010),
    /**
     * 正在上传
     */
    UPLOADING(100011),
    /**
     * 不被支持的角色
     */
    INVALID_ROLE(100012),
    /**
     * 不被支持的客户端类型
     */
    INVALID_CLIENT_TYPE(100013),
    /**
     * 存在相同的文件
     */
    FILE_EXISTS(100014),
    /**
     * 文件夹路径不为空
     */
    NOT_EMPTY(100015),
    /**
     * 设备请求中心超时
     */
    TIMEOUT(100016),
    /**
     * 不被支持的网络类型
     */
    UNSUPPORT_TYPE(100017),
    /**
     * 无效文件类型
     */
    INVALID_FILE_TYPE(100018),
    /**
     * 无效ID
     */
    INVALID_ID(100019);

    /**
     * Fixed per constant; no two constants share a value.
     */
    private int value;

    InformationExceptionCode(int value) {
        this.value = value;
    }

    /**
     * DEFAULT's 100000 is the starting code of every InformationException.
     */
    public int getValue() {
        return this.value;
    }
}
