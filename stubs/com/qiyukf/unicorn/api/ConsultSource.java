package com.qiyukf.unicorn.api;

/**
 * Stand-in for the Qiyu customer-service SDK's consult source (not served by any registry): where
 * the user opened the chat from.
 */
public class ConsultSource {
    public final String uri;
    public final String title;
    public final String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
