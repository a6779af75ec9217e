/*
 * Adds a readable multi-line dump to the default net order imbalance record. Every value printed
 * comes from the inherited getters, and only toString is overridden, so the record's data and
 * other behavior are those of DefaultNetOrderImbalanceRecord.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.DefaultNetOrderImbalanceRecord;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

final class DbcNetOrderImabalanceRecord extends DefaultNetOrderImbalanceRecord
{
    @Override
    public String toString()
    {
        // MULTI_LINE_STYLE prints each entry as name=value on its own line. The labels are literal
        // strings, so renaming a getter leaves its label unchanged, and a new field shows up only
        // if it is appended here.
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("imbalanceSide", getImbalanceSide())
                .append("currRefPrice", getCurrRefPrice())
                .append("farIndClearPrice", getFarIndClearPrice())
                .append("nearIndClearPrice", getNearIndClearPrice())
                .append("shortSaleRestrictFillPrice", getShortSaleRestrictFillPrice())
                .append("numSharesPaired", getNumSharesPaired())
                .append("numSharesImb", getNumSharesImb())
                .append("noIndClearPrice", getNoIndClearPrice())
                .append("priceVarIndicator", getPriceVarIndicator())
                .append("time", getTime())
                .append("reservedPrice", getReservedPrice())
                ;
        return tsb.toString();
    }
}
