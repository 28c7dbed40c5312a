/*
 * Wrapper exposing a public list of AttachmentInfo; unlike the other replies here, it has no code
 * or message.
 */
package com.galsalor.emergency.model.resp;

import com.galsalor.emergency.model.AttachmentInfo;

import java.util.List;

public class AttachmentInfoResponse {
    public List<AttachmentInfo> data;
}
