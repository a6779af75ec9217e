/*
 * Extends the quote tick with short-array qualifier codes and volume qualifier codes, kept
 * separately for the bid side and the ask side.
 */
package com.caltarex.jstandard.beans.tick;

public interface QuoteTickRecordCID extends QuoteTickRecord {

    short[] getBidQualifiers();
    void setBidQualifiers(short[] bidQualifiers);
    short[] getBidVolumeQualifiers();
    void setBidVolumeQualifiers(short[] bidVolumeQualifiers);
    short[] getAskQualifiers();
    void setAskQualifiers(short[] askQualifiers);
    short[] getAskVolumeQualifiers();
    void setAskVolumeQualifiers(short[] askVolumeQualifiers);
}
