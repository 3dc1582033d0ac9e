package com.telvovex.posonline.kashangke.entity;

/**
 * 语言切换列表的一项：显示文字和语言编码
 */
public class LanguageSwitchEntity {
    private String body;
    private String encode;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getEncode() {
        return encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }
}
