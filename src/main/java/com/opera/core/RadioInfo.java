/*
 * A plain mutable record filled field by field. cellId is a long so that ids beyond the int range
 * fit, and networkType starts as UNKNOWN instead of a number.
 */
package com.opera.core;

/**
 * One radio update for the engine. A handler fills only what it knows; -1 (and a null operator
 * name) marks a value that the update does not carry.
 */
final class RadioInfo {
    NetworkType networkType = NetworkType.UNKNOWN;
    String operatorName = null;
    int simMnc = -1;
    int simMcc = -1;
    long cellId = -1;
    int areaCode = -1;
    int networkMnc = -1;
    int networkMcc = -1;
    int signalStrength = -1;
    int extra = -1;
}
