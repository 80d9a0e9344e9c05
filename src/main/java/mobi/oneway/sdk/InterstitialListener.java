package mobi.oneway.sdk;

import mobi.oneway.sdk.base.BaseContentListener;

/**
 * Declares no methods of its own; implementers handle only the BaseContentListener callbacks.
 */
public interface InterstitialListener extends BaseContentListener {

    // InterstitialListener 和 BaseContentListener 暂时没有任何不同
}
