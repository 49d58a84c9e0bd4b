// Stand-in for the RuStore pay SDK (not the real library): an in-memory store that tests fill through hooks.
package ru.rustore.sdk.pay;

import android.content.Intent;

import ru.rustore.sdk.pay.model.SdkTheme;

public final class IntentInteractor {
    IntentInteractor() {
    }

    /** Does nothing: the stand-in has no payment screens to return to. */
    public void proceedIntent(Intent intent, SdkTheme theme) {
    }
}
