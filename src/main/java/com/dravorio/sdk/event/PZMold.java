/*
 * Integer codes for the modes an event can be traced in. A source-retained annotation lets lint
 * check values passed where a mode is expected.
 */
package com.dravorio.sdk.event;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * PZ mode
 */
public class PZMold {

    public static final int FB = 1;
    public static final int FIR = 2;
    public static final int ADJ = 3;
    public static final int PZ = 6;

    @IntDef(value = {FB, PZ, FIR, ADJ})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PZMode {

    }
}
