/*
 * Stand-in for Tencent Sonic (not served by any registry): the WebView side of a session.
 */
package com.tencent.sonic.sdk;

public abstract class SonicSessionClient {
    private SonicSession session;

    void bindSession(SonicSession session) {
        this.session = session;
    }

    /** The WebView is ready: the session has it load its page. */
    public void clientReady() {
        session.onClientReady();
    }

    /** The response for a URL the WebView asks for, when it is the session's page. */
    public Object requestResource(String url) {
        return session.onClientRequestResource(url);
    }

    public abstract void loadUrl(String url);
}
