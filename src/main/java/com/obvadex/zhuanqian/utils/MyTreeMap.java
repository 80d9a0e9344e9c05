package com.obvadex.zhuanqian.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters sorted by name; toString gives the query string the sign is made from.
 */
public class MyTreeMap extends TreeMap<String, String> {
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
