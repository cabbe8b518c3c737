/*
 * Holds one preset barrage phrase as a name and a content text, with plain accessors and no
 * checks.
 */
package com.pelrimex.info;

/**
 * Quick phrase for the barrage input (config/barrage_template).
 */
public class BarrageTemplateInfo {
    private String name;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
