/*
 * Compares JSON objects by the string under the key given to setKey, using a China-locale
 * Collator. A missing key compares as "". With no key set, every pair compares equal, so a stable
 * sort keeps the original order.
 */
package com.drasafen.wzkn.utils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 自定义排序规则：按 setKey 设置的字段以中文排序规则比较
 */
public class SortJsonList implements Comparator<JSONObject> {
    private String key;
    Collator cmp = Collator.getInstance(Locale.CHINA);


    @Override
    public int compare(JSONObject o1, JSONObject o2) {
        // 实现compare方法。

        int i = 0;
        if (key != null) {
            if (cmp.compare(o1.optString(key), o2.optString(key)) > 0) {
                i = 1;
            } else if (cmp.compare(o1.optString(key), o2.optString(key)) < 0) {
                i = -1;
            }
        }
        return i;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
