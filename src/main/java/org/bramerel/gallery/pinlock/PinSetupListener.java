/*
 * Callbacks for PIN setup: each input, final PIN, reset and error.
 */
package org.bramerel.gallery.pinlock;

public interface PinSetupListener {

    void onPinInput(String attempt);

    void onPinSet(String pin);

    void onReset();

    void onError(String mismatch);

}
