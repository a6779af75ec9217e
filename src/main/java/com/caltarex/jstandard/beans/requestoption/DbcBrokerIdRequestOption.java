/*
 * Tick-history option that renders a list of integer broker ids as "BROKERID=" followed by the
 * ids, separated by commas.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractArrayRequestOption;
import com.caltarex.jstandard.beans.RequestType;

import java.security.InvalidParameterException;
import java.util.List;

@RequestType("HistoryTick")
public class DbcBrokerIdRequestOption extends AbstractArrayRequestOption<Integer> implements DbcTickRequestOption<String> {

    public DbcBrokerIdRequestOption(List<Integer> options) {
        super(options);
        // Checked after super has stored the list, so a list of 11 or more ids throws from the
        // constructor; null and lists of up to 10 pass.
        if(options != null && options.size() > 10)
            throw new InvalidParameterException("More than 10 BrokerId are not allowed.");
    }

    @Override
    public String getValue() {
        StringBuffer brokers = new StringBuffer();
        // A null or empty list renders as an empty string.
        if (options != null && options.size() > 0) {
            brokers.append("BROKERID=");
            int optionSize = options.size();
            for (int o = 0; o < optionSize; o++) {
                brokers.append(options.get(o));
                // Commas go only between ids; for example, [3, 7, 12] gives "BROKERID=3,7,12".
                if (o != optionSize - 1) brokers.append(",");
            }
        }
        return brokers.toString();
    }
}
