/*
 * File filter that accepts only directories, which the font loader uses to recurse into
 * subdirectories.
 */
package com.opera.common;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter
{
    public final boolean accept(File pathname) {
        return pathname.isDirectory();
    }
}
