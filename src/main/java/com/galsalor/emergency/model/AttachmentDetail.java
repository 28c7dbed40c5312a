package com.galsalor.emergency.model;

/**
 * 附件详情；data 为 PDF 文件地址
 */
public class AttachmentDetail {
    private String data;

    public String getData() {
        return data;
    }
}
