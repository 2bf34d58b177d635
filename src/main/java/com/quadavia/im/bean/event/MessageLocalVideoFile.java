/*
 * Holds a File reference in a public field that is not final, so code receiving the event can
 * replace it.
 */
package com.quadavia.im.bean.event;

import java.io.File;

public class MessageLocalVideoFile {

    public File file;

    public MessageLocalVideoFile(File file) {
        this.file = file;
    }
}
