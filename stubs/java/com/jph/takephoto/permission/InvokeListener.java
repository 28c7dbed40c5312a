package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

// SKELETON: stand-in for TakePhoto, to be completed
public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
