package mobi.oneway.sdk.http;

import mobi.oneway.sdk.common.MessageCallback;

public interface MessageListener {

    /**
     * id identifies which exchange the message belongs to.
     */
    void onMessage(String id, String message);


    void onCall(String id, MessageCallback callback, String message);

}
