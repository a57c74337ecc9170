package com.eldalix.ttm.backend.common.deeplinks;

/**
 * A link the app was opened with. It stays pending in {@link DeepLinkHandler} until a screen
 * handles it and calls {@link #consume()}.
 */
public abstract class DeepLink {

    public void consume() {
        DeepLinkHandler handler = DeepLinkHandler.getInstance();
        if (handler.pendingDeepLink == this) {
            handler.pendingDeepLink = null;
        }
    }
}
