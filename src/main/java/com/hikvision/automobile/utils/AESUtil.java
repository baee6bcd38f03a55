package com.hikvision.automobile.utils;

import com.hikvision.encryptelibrary.AESUtils;

/**
 * 本地保存的Wi-Fi密码加解密（AES，Base64文本）
 */
public class AESUtil {

    public static String encrypt(String key, String text) {
        return AESUtils.encrypt(text, key);
    }

    /**
     * An empty stored value decrypts to an empty password; a value that does not decrypt gives
     * null.
     */
    public static String decrypt(String key, String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        return AESUtils.decrypt(text, key);
    }
}
