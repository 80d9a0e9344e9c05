/*
 * Builds a query string: toString joins the entries in insertion order as key=value pairs
 * separated by &, so a=1 then b=2 gives a=1&b=2, with no URL encoding.
 */
package com.obvadex.zhuanqian.net.params;

public class GetParams extends BaseParams {
    public GetParams() {
    }

    public void addParams(String key, String value) {
        super.put(key, value);
    }

    @Override
    public String toString() {
        String str="";
        int i=0;
        for (Entry<String, String> item : this.entrySet()) {// 构造提交的参数
            if (i != 0) {
                str += "&";
            }
            str += item.getKey();
            str += "=";
            str += item.getValue();
            i++;
        }
        return str;
    }
}
