/*
 * Maps the 2-byte format code from a field item header to the field format enum through a lookup
 * table indexed by the code. Every slot of the table starts as UNKNOWN, so only the codes assigned
 * explicitly decode to a specific format; readFieldItem calls convertToFieldFormat for each item.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.FIELDFORMAT;

final class LRTQuoteMessageUtil {

    static FIELDFORMAT[] lrtFormatToFieldFormat;

    static {
        // The size covers codes 0 through 0x48, the highest index assigned below.
        lrtFormatToFieldFormat = new FIELDFORMAT[0x49];
        for (int i = 0; i < lrtFormatToFieldFormat.length; i++) {
            lrtFormatToFieldFormat[i] = FIELDFORMAT.UNKNOWN;
        }

        // These UNKNOWN assignments repeat the default fill and change no result.
        lrtFormatToFieldFormat[0x00] = FIELDFORMAT.UNKNOWN;
        lrtFormatToFieldFormat[0x01] = FIELDFORMAT.BYTE;
        lrtFormatToFieldFormat[0x02] = FIELDFORMAT.STRING;
        lrtFormatToFieldFormat[0x03] = FIELDFORMAT.STRINGARRAY;
        lrtFormatToFieldFormat[0x04] = FIELDFORMAT.SHORT;
        lrtFormatToFieldFormat[0x05] = FIELDFORMAT.UINT32;
        lrtFormatToFieldFormat[0x06] = FIELDFORMAT.INT32;
        lrtFormatToFieldFormat[0x07] = FIELDFORMAT.DOUBLE;
        // Codes 0x07 and 0x08 both decode to DOUBLE, so a format cannot be mapped back to a single
        // code.
        lrtFormatToFieldFormat[0x08] = FIELDFORMAT.DOUBLE;
        lrtFormatToFieldFormat[0x09] = FIELDFORMAT.DATE;
        lrtFormatToFieldFormat[0x0a] = FIELDFORMAT.BYTEARRAY;
        lrtFormatToFieldFormat[0x0d] = FIELDFORMAT.UINT64;
        lrtFormatToFieldFormat[0x0e] = FIELDFORMAT.UNKNOWN;
        lrtFormatToFieldFormat[0x26] = FIELDFORMAT.UNKNOWN;
        lrtFormatToFieldFormat[0x41] = FIELDFORMAT.UNKNOWN;
        lrtFormatToFieldFormat[0x42] = FIELDFORMAT.UNKNOWN;
        lrtFormatToFieldFormat[0x43] = FIELDFORMAT.CIDDATA;
        lrtFormatToFieldFormat[0x44] = FIELDFORMAT.CIDFIELDDATA;
        lrtFormatToFieldFormat[0x45] = FIELDFORMAT.CIDPRICEFIELDDATA;
        lrtFormatToFieldFormat[0x46] = FIELDFORMAT.UNKNOWN;
        lrtFormatToFieldFormat[0x47] = FIELDFORMAT.UNKNOWN;
        lrtFormatToFieldFormat[0x48] = FIELDFORMAT.UNKNOWN;
    }

    static FIELDFORMAT convertToFieldFormat(short lrtFormat) {
        FIELDFORMAT fieldFormat = FIELDFORMAT.UNKNOWN;

        // Negative codes and codes of 0x49 or higher fall back to UNKNOWN instead of throwing; for
        // example, 0x50 returns UNKNOWN.
        if (lrtFormat >= 0 && lrtFormat < lrtFormatToFieldFormat.length) {
            fieldFormat = lrtFormatToFieldFormat[lrtFormat];
        }

        return fieldFormat;
    }
}
