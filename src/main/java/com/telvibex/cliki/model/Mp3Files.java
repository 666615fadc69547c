package com.telvibex.cliki.model;

import java.io.File;

/**
 * A recording listed in VoiceListActivity, with whether it is checked for deletion.
 */
public class Mp3Files {
    private boolean checked;
    private File file;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
