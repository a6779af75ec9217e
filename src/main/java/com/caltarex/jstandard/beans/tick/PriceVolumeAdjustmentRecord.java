/*
 * Read-only view of a price ratio, a price offset and a size ratio as boxed doubles.
 */
package com.caltarex.jstandard.beans.tick;

public interface PriceVolumeAdjustmentRecord {

    public Double getPriceRatio();

    public Double getPriceOffset();

    public Double getSizeRatio();
}
