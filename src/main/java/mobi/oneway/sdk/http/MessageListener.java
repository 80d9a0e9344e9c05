/*
 * Receives plain messages or HostError reports, each tagged with an id.
 */
package mobi.oneway.sdk.http;

import mobi.oneway.sdk.constants.HostError;

public interface MessageListener {

    void onMessage(String id, String message);


    void onCall(String id, HostError callback, String message);

}
