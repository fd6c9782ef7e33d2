/*
 * Application subclass built on multidex support, adding no behaviour.
 */
package com.ixterio.memoryanimals;

import androidx.multidex.MultiDexApplication;

public class MemoryAnimals extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
