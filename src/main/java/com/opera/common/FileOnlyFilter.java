/*
 * File filter that accepts only regular files, so font listings skip directories.
 */
package com.opera.common;

import java.io.File;
import java.io.FileFilter;

final class FileOnlyFilter implements FileFilter
{
    public final boolean accept(File pathname) {
        return pathname.isFile();
    }
}
