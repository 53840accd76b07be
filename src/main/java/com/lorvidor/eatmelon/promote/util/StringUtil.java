/*
 * Static string helpers. They test for empty strings, pad to 16-byte blocks, join integers with
 * commas and compare dotted version numbers against the app's own version.
 */
package com.lorvidor.eatmelon.promote.util;

import android.content.Context;
import android.util.Log;

import com.lorvidor.eatmelon.promote.param.AppData;

import java.util.List;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }

    /**
     * @param str 将要padding的字符串
     * @return 返回一个添加“#”和“0”填充到16位后的字符串
     */
    public static String padTo16(String str) {
        String result = str;
        try {
            if (!StringUtil.isEmpty(str)) {
                //长度不足16位的补“#+0”
                int n = str.getBytes("UTF-8").length % 16;
                if (n > 0) {
                    result = result + "#";
                    if (n < 15) {
                        for (int i = 0; i < 16 - n - 1; i++) {
                            result = result + "0";
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only the UTF-8 lookup can throw, and it runs before any padding, so the string is
            // then returned unpadded.
            Log.e("StringToLength16s", e.toString());
        }
        return result;
    }

    /**
     * 返回一个字符串，例如：5143,5203,5251,5351
     *
     * @param intList 整型数据集合
     * @return 返回一个字符串，例如：5143,5203,5251,5351
     */
    public static String join(List<Integer> intList) {
        String result = null;
        // A null or empty list gives null, and a null element throws NullPointerException.
        if (intList != null && intList.size() > 0) {
            result = intList.get(0).toString();
            if (intList.size() > 1) {
                for (int i = 1; i < intList.size() - 1; i++) {
                    result = result + "," + intList.get(i).toString();
                }
                // For [5143, 5203, 5251], the loop adds 5203 and this line adds 5251, giving
                // "5143,5203,5251".
                result = result + "," + intList.get(intList.size() - 1).toString();
            }
        }
        return result;
    }

    /**
     * 比较版本号（示例：1.2.2）是否支持
     */
    public static boolean isVersionSupported(Context context, String versionNumber) {
        boolean result = true;
        // A null or empty required version counts as supported.
        if (versionNumber != null && !versionNumber.isEmpty()) {
            String strNow = AppData.getInstance(context).getVersionName();
            String[] strsNow = strNow.split("\\.");
            String[] strs = versionNumber.split("\\.");
            int size = Math.min(strsNow.length, strs.length);
            int current, required;
            for (int i = 0; i < size; i++) {
                // A part that is not a plain integer throws NumberFormatException.
                current = Integer.valueOf(strsNow[i]);
                required = Integer.valueOf(strs[i]);
                // The first differing part decides, so current 1.3 against required 1.2.9 returns
                // true at the second part.
                if (current != required) {
                    if (current < required) result = false;
                    return result;
                }
            }
            // When all shared parts are equal, a shorter current version fails: 1.2 against 1.2.0
            // returns false, while 1.2.1 against 1.2 passes.
            if (strsNow.length < strs.length) result = false;
        }
        return result;
    }
}
