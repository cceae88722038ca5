/*
 * Subclasses the AndroidX FileProvider unchanged, giving it its own class name.
 */
package com.lk361.flutter_plugin_char;

import androidx.core.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}
