package com.galtalin.lky.galtalin.record.bean;

import java.io.Serializable;

/**
 * One sample of a recording's sound data, kept in files (RecordingStudioInformationBean's voice
 * and accompaniment data) by Java serialization.
 */
public class VoiceFrequencyInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
