package com.telvovex.posonline.kashangke.entity;

/**
 * 表单上传（multipart/form-data）中的一个文件
 */
public class FormImage {
    private String name;
    private String fileName;
    private String mime;
    private byte[] value;

    public FormImage(String name, String fileName, String mime, byte[] value) {
        this.name = name;
        this.fileName = fileName;
        this.mime = mime;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMime() {
        return mime;
    }

    public byte[] getValue() {
        return value;
    }
}
