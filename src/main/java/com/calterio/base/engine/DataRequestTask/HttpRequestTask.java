package com.calterio.base.engine.DataRequestTask;

import java.io.File;

/** A task whose reply is saved to a file. */
public class HttpRequestTask extends DataRequestTask {

    private File downloadFile;

    public File getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
    }
}
