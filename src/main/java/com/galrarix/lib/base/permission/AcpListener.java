/*
 * Outcome of a permission request: onGranted, or onDenied with the permissions that were refused.
 */
package com.galrarix.lib.base.permission;

import java.util.List;

/**
 * 权限申请结果
 */
public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
