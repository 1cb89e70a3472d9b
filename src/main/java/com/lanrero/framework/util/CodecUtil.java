package com.lanrero.framework.util;

/**
 * 签名前的文本处理
 * A plain pass-through: the text is returned unchanged.
 */
public class CodecUtil {

    public static String encode(String text) {
        return text;
    }
}
