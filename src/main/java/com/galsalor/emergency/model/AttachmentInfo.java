package com.galsalor.emergency.model;

/**
 * 附件；enclosuretype：1 合同附件，2 电子保单，3 其他
 */
public class AttachmentInfo {
    public int enclosureid;
    public String enclosurename;
    public int enclosuretype;
}
