/*
 * Lists four special effect types with an integer value each; SoulOut carries 1 and the other
 * three carry 0, so the value alone cannot tell those three apart.
 */
package com.galtalin.lky.galtalin.record.bean;

import java.io.Serializable;

/**
 * 特效类型
 */
public enum SpecialEffectsType implements Serializable {

    SoulOut(1),
    Shake(0),
    Default(0),
    TimeBack(0);

    private int value;
    SpecialEffectsType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
