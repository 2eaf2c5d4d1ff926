package com.obdetra.health.provider;

import android.support.v4.content.FileProvider;

/**
 * 自定义的FileProvider
 */
public class PhotoFileProvider extends FileProvider {
}
