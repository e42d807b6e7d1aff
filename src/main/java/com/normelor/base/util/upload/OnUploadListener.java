package com.normelor.base.util.upload;

/**
 * UploadTools calls these on the main thread.
 */
public interface OnUploadListener {

    /**
     * @param responseCode 1 成功，此时message为文件的url；否则message为错误信息
     */
    void onUploadDone(int responseCode, String message, String fileType);

    /**
     * @param uploadSize 已发送的字节数
     */
    void onUploadProcess(int uploadSize);

    /**
     * 网络错误，上传没有完成
     */
    void onUploadCancer(Object cancelObject);

    /**
     * 开始发送前调用
     */
    void initUpload(int fileSize);
}
