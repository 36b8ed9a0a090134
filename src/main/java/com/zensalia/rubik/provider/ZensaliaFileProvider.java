package com.zensalia.rubik.provider;

import android.support.v4.content.FileProvider;

/**
 * 提供给外部应用查询的UriProvider,
 * 在7.0系统上访问FileProvider提供的Uri时需要特殊处理而已
 */
public class ZensaliaFileProvider extends FileProvider {
}
