/*
 * Holds the RequestHandle for a RoboSpice pending-request listener and does nothing when no
 * pending request is found. Subclasses supply the success and failure callbacks.
 */
package it.milato.repubblica.it.android.spice;

import com.octo.android.robospice.request.listener.PendingRequestListener;

import org.jetbrains.annotations.NotNull;

public abstract class EmptyPendingRequestListener<RESULT> implements PendingRequestListener<RESULT> {
    @NotNull
    private final RequestHandle<RESULT> requestHandle;

    public EmptyPendingRequestListener(@NotNull RequestHandle<RESULT> requestHandle) {
        this.requestHandle = requestHandle;
    }

    @Override
    public void onRequestNotFound() {
    }

    @NotNull
    public RequestHandle<RESULT> getRequestHandle() {
        return requestHandle;
    }
}
