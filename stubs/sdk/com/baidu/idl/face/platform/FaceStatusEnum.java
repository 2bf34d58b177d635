/* Stand-in for the unserved Baidu face liveness SDK (enum FaceStatusEnum): how a liveness check
   ended. */
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK,
    Error_DetectTimeout,
    Error_LivenessTimeout,
    Error_Timeout
}
