/*
 * Intraday-history option holding up to four open/close time pairs, each rendered as numbered
 * OPENTIMEn and CLOSETIMEn entries. The constructor creates the list and adds the first pair, and
 * add appends more until four are held. Each pair is range-checked when it is built, and getValue
 * formats the pairs in insertion order.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractArrayRequestOption;
import com.caltarex.jstandard.beans.RequestType;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.LinkedList;

@RequestType("HistoryIntraday")
public class DbcOpenAndCloseTimeRequestOption extends AbstractArrayRequestOption<DbcOpenAndCloseTimeRequestOption.OpenAndCloseTime> implements DbcIntradayRequestOption<String> {

    public DbcOpenAndCloseTimeRequestOption(int openHours, int openMinutes, int closeHours, int closeMinutes) {
       // OpenAndCloseTime is a non-static inner class and cannot be built before super returns, so
       // the parent gets null and the list is created next, before add runs.
       super(null);
       options = new LinkedList<>();
       add(openHours, openMinutes, closeHours, closeMinutes);
    }

    public void add(int openHours, int openMinutes, int closeHours, int closeMinutes) {
        // Appends only while fewer than four pairs are held; a fifth call, or a null list, throws
        // instead.
        if(options != null && options.size() < 4) {
            options.add(new OpenAndCloseTime(openHours, openMinutes, closeHours, closeMinutes));
        } else {
            throw new InvalidParameterException("Size of the open and close times cannot be greater than 4.");
        }
    }

    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();
        // Numbering starts at 1, so the pairs are labelled 1 to 4 in the order they were added.
        int counter = 1;
        for(OpenAndCloseTime time: options) {
            DecimalFormat df = new DecimalFormat("#00");
            // Hours are printed unpadded and minutes padded to two digits by "#00"; the pair (9,
            // 5, 17, 30) yields "OPENTIME1=905 CLOSETIME1=1730 ", and every entry, including the
            // last, ends with a space.
            sb.append("OPENTIME" + counter + "=" + time.getOpenHours() +  df.format(time.getOpenMinutes()) + " ");
            sb.append("CLOSETIME" + counter + "=" + time.getCloseHours() + df.format(time.getCloseMinutes()) + " ");
            counter++;
        }
        return sb.toString();
    }

    protected class OpenAndCloseTime {
        private int openHours;
        private int closeHours;
        private int openMinutes;
        private int closeMinutes;

        /**
         * Hours must be 0 to 999 and minutes 0 to 60, inclusive. Open hours are checked first,
         * then close hours, then open and close minutes, and the first failure throws so no pair
         * is added. It is private, so only the outer class creates pairs.
         */
        private OpenAndCloseTime(int openHours, int openMinutes, int closeHours, int closeMinutes) {
            if (openHours >= 0 && openHours <= 999) {
                this.openHours = openHours;
                if (closeHours >= 0 && closeHours <= 999) {
                    this.closeHours = closeHours;
                    if (openMinutes >= 0 && openMinutes <= 60) {
                        this.openMinutes = openMinutes;
                        if (closeMinutes >= 0 && closeMinutes <= 60) {
                            this.closeMinutes = closeMinutes;
                            return;
                        }
                        throw new InvalidParameterException("Invalid minutes argument.");
                    }
                    throw new InvalidParameterException("Invalid minutes argument.");
                }
                throw new InvalidParameterException("Invalid hours argument.");
            }
            throw new InvalidParameterException("Invalid hours argument.");
        }

        public int getOpenHours() {
            return openHours;
        }

        /**
         * The setters assign values directly, without the constructor's range checks, and getValue
         * prints whatever they hold.
         */
        public void setOpenHours(int openHours) {
            this.openHours = openHours;
        }

        public int getCloseHours() {
            return closeHours;
        }

        public void setCloseHours(int closeHours) {
            this.closeHours = closeHours;
        }

        public int getOpenMinutes() {
            return openMinutes;
        }

        public void setOpenMinutes(int openMinutes) {
            this.openMinutes = openMinutes;
        }

        public int getCloseMinutes() {
            return closeMinutes;
        }

        public void setCloseMinutes(int closeMinutes) {
            this.closeMinutes = closeMinutes;
        }
    }
}
