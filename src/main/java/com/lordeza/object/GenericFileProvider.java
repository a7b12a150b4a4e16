package com.lordeza.object;

import android.support.v4.content.FileProvider;

/**
 * The type Generic file provider.
 */
public class GenericFileProvider extends FileProvider {
}
