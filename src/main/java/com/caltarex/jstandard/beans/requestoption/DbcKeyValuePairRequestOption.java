/*
 * Renders an arbitrary key and string value as "key=value", usable with tick, intraday and bar
 * requests, for settings that have no dedicated option class.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryTick,HistoryIntraday,HistoryBar")
public class DbcKeyValuePairRequestOption extends AbstractTypeRequestOption<String> implements DbcTickRequestOption<String>, DbcIntradayRequestOption<String>, DbcBarRequestOption<String> {

    private String key = null;

    public DbcKeyValuePairRequestOption(String key, String value) {
        super(value);
        this.key = key;
    }

    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();
        // Both parts must be non-null and non-empty, or the result is an empty string; for
        // example, ("A", "5") gives "A=5" and ("A", "") gives "".
        if (key != null && key.length() > 0 && option != null && option.length() > 0) {
            sb.append(key).append("=").append(option);
        }
        return sb.toString();
    }
}
