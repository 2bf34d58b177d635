/* Stand-in for the unserved Baidu face liveness SDK (enum LivenessTypeEnum): the head actions a
   liveness check asks for. */
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    HeadDown,
    HeadLeft,
    HeadLeftOrRight
}
