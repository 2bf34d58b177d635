package com.galtalin.lky.galtalin;

import com.galtalin.lky.galtalin.record.bean.VoiceFrequencyInfo;

import java.util.ArrayList;

/**
 * Receives sound data loaded (or, with null, the end of a save) on a background thread.
 */
public interface LoadCallback {
    void onResult(ArrayList<VoiceFrequencyInfo> frequencies);
}
