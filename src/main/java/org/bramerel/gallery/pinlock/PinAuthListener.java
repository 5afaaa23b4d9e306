/*
 * Callbacks reporting whether a PIN authentication attempt succeeded or failed.
 */
package org.bramerel.gallery.pinlock;

public interface PinAuthListener {

    void onAuthSuccess();

    void onAuthFailure();
}
