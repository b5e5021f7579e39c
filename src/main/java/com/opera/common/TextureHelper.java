/*
 * Static wrappers that generate or delete count OpenGL ES 2.0 texture names, starting at offset in
 * the given array.
 */
package com.opera.common;

import android.opengl.GLES20;

public class TextureHelper {
    public static void genTextures(int count, int[] textures, int offset) {
        GLES20.glGenTextures(count, textures, offset);
    }

    public static void deleteTextures(int count, int[] textures, int offset) {
        GLES20.glDeleteTextures(count, textures, offset);
    }
}
