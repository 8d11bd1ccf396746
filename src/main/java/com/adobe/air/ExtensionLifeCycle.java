package com.adobe.air;

import android.content.res.Configuration;

/**
 * What an extension context listens to on the AIR activity: its results, its lifecycle states and
 * its configuration changes.
 */
public interface ExtensionLifeCycle extends AndroidActivityWrapper.ActivityResultCallback,
        AndroidActivityWrapper.StateChangeCallback {

    @Override
    void onConfigurationChanged(Configuration configuration);
}
