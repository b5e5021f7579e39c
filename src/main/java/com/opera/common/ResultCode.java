/*
 * Lists the outcomes of a camera request together with the fixed codes the engine receives through
 * getCode.
 */
package com.opera.common;

/**
 * Result of a camera request as the engine receives it: OK is 0, each error a negative code.
 */
public enum ResultCode {
    OK(0),
    ERR(-1),
    ERR_NOT_AVAILABLE(-2),
    ERR_FILE_NOT_FOUND(-3),
    ERR_FILE_EXISTS(-4);

    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Any code other than OK, that is any negative code, counts as an error.
     */
    public boolean isError() {
        return this != OK;
    }
}
