package com.drararia.analytics.net;

public interface DownloadPrograssListener {
    /**
     * contentLength is -1 when the server sends none. done=true comes once, after the last chunk.
     */
    void onProgress(long currentBytes, long contentLength, boolean done);

    /** Answering true stops the download. */
    boolean cancel();
}
