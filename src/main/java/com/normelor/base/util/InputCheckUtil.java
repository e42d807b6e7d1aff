/*
 * Checks a string against one precompiled email pattern.
 */
package com.normelor.base.util;

import java.util.regex.Pattern;

public class InputCheckUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * @return 是否是合法的邮箱地址
     */
    public static boolean checkEmail(String email) {
        return EMAIL.matcher(email).matches();
    }
}
