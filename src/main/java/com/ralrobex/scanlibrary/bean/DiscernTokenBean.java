package com.ralrobex.scanlibrary.bean;

/**
 * The recognition service's access token. Java, so that both call forms of its callers work:
 * getAccess_token() and the property access_token.
 */
public class DiscernTokenBean {
    private final String access_token;

    public DiscernTokenBean(String access_token) {
        this.access_token = access_token;
    }

    public String getAccess_token() {
        return access_token;
    }
}
