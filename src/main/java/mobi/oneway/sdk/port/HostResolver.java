/*
 * Resolves a host name to an address for a placement and reports the outcome asynchronously
 * through EventDispatcher on the RESOLVE channel. resolveHost checks the host, starts a
 * HostLookupThread and returns at once. That thread starts a second worker for the blocking lookup
 * and waits on a ConditionVariable, which the worker opens when it finishes. Addresses, failures
 * and timeouts all go to one MessageListener, which reports COMPLETE or FAILED along with the
 * placement.
 */
package mobi.oneway.sdk.port;

import android.os.ConditionVariable;

import java.net.InetAddress;
import java.net.UnknownHostException;

import mobi.oneway.sdk.bridge.EventDispatcher;
import mobi.oneway.sdk.bridge.BridgeMethod;
import mobi.oneway.sdk.bridge.BridgeResult;
import mobi.oneway.sdk.constant.ChannelType;
import mobi.oneway.sdk.constants.HostError;
import mobi.oneway.sdk.constant.ResultState;
import mobi.oneway.sdk.util.Logger;
import mobi.oneway.sdk.http.MessageListener;

public class HostResolver {

    @BridgeMethod
    public static BridgeResult resolveHost(final String placement, final String host) {
        // A success result only means the lookup was started; the address arrives later as a
        // COMPLETE event for the same placement.
        if (startResolve(host, new MessageListener() {
            @Override
            public void onMessage(String host, String address) {
                EventDispatcher.getInstance().report(ChannelType.RESOLVE, ResultState.COMPLETE, placement, host, address);
            }

            @Override
            public void onCall(String host, HostError msgType, String msg) {
                EventDispatcher.getInstance().report(ChannelType.RESOLVE, ResultState.FAILED, placement, host, msgType.name(), msg);
            }
        })) {
            return BridgeResult.success(placement);
        }
        return BridgeResult.error(HostError.INVALID_HOST, placement);
    }

    private static boolean startResolve(String host, MessageListener callback) {
        // Any host shorter than three characters, such as "ab", is rejected. In that case the
        // listener reports FAILED with INVALID_HOST, and the method also returns an INVALID_HOST
        // error result.
        if (host != null && host.length() >= 3) {
            new HostLookupThread(host, callback).start();
            return true;
        } else {
            callback.onCall(host, HostError.INVALID_HOST, "Host is NULL");
            return false;
        }
    }

    /**
     * Started as its own thread, so its bounded wait never blocks the main thread.
     */
    private static class HostLookupThread extends Thread {

        private String host;
        private MessageListener callback;

        HostLookupThread(String host, MessageListener callback) {
            this.host = host;
            this.callback = callback;
        }

        // Looks the host up on a separate thread and reports a timeout after 20 seconds.
        @Override
        public void run() {
            final ConditionVariable condition = new ConditionVariable();
            Thread thread = null;
            try {
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final String address = InetAddress.getByName(host).getHostAddress();
                            callback.onMessage(host, address);
                        } catch (final UnknownHostException e) {
                            Logger.logError("Unknown host", e);
                            callback.onCall(host, HostError.UNKNOWN_HOST, e.getMessage());
                        }
                        // Opening the condition makes block return true, so no timeout is
                        // reported. It is reached both after a resolved address and after
                        // UnknownHostException.
                        condition.open();
                    }
                });
                thread.start();
            } catch (Exception e) {
                Logger.logError("resolving host Exception", e);
                callback.onCall(host, HostError.UNEXPECTED_EXCEPTION, e.getMessage());
            }
            boolean reachedConditionOpen =
                    condition.block(20000L);

            // If the Thread constructor threw, thread stays null and only the exception is
            // reported. If start itself threw, thread is set, so the full wait runs and TIMEOUT
            // follows UNEXPECTED_EXCEPTION.
            if (!reachedConditionOpen && thread != null) {
                thread.interrupt();
                callback.onCall(host, HostError.TIMEOUT, "Timeout");
            }
        }
    }
}
