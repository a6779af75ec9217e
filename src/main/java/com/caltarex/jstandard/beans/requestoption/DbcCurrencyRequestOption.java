/*
 * Bar-history option that picks one of the TYPE constants and renders it as "CURRENCY=" followed
 * by the constant's name.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryBar")
public class DbcCurrencyRequestOption extends AbstractTypeRequestOption<DbcCurrencyRequestOption.TYPE> implements DbcBarRequestOption<String> {

    public DbcCurrencyRequestOption(TYPE option) {
        super(option);
    }

    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();
        if (option != null) {
            // Uses the enum name, so GBP gives "CURRENCY=GBP"; a null option gives an empty
            // string.
            sb.append("CURRENCY=" + option.toString());
        }
        return sb.toString();
    }

    public enum TYPE {
        GBX,
        GBP
    }
}
