/*
 * Callbacks for a file transfer: percent progress, then completion.
 */
package com.gardavel.huddisplay.wifi;

public interface TransFileListener {
    void progress(int percent);
    void finish();
}
