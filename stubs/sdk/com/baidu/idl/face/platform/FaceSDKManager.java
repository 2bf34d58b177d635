/* Stand-in for the unserved Baidu face liveness SDK (class FaceSDKManager): holds the FaceConfig.
   The licence check cannot pass here, so initialize always refuses. */
package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    /** The licence check: refused, and the callers pass no callback to tell. */
    public void initialize(Context context, String licenseId, String licenseFileName) {
        Log.w("FaceSDKManager", "face SDK licence " + licenseId + " refused: no licence service here");
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
