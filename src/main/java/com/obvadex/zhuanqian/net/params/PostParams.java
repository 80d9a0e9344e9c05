/*
 * Holds ordered form fields plus files for a POST. getString joins the fields the same way
 * GetParams.toString does, for example a=1&b=2, without encoding.
 */
package com.obvadex.zhuanqian.net.params;

import java.io.File;

public class PostParams extends BaseParams {
    public boolean hasFile = false;//是否拥有文件
    private FormFile formFile = new FormFile();//文件

    public PostParams() {
    }

    public boolean isHasFile() {
        return hasFile;
    }

    public void setHasFile(boolean hasFile) {
        this.hasFile = hasFile;
    }

    public void addParams(String key, String value) {
        super.put(key, value);
    }

    public void addFile(String key, File value) {
        // hasFile is set before the existence check. A missing file therefore still marks the
        // request as having files, while nothing is added to formFile.
        hasFile = true;
        if (value.exists()) {
            formFile.addFormFile(key, value);
        }
    }

    public FormFile getFormFile() {
        return formFile;
    }

    public void setFormFile(FormFile formFile) {
        this.formFile = formFile;
    }

    public String getString() {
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
