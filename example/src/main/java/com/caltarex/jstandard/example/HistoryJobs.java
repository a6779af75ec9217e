/*
 * Runs the bar and tick history jobs. It parses the begin and end dates and the trailing arguments
 * into a request with turn-around 1, connects the matching manager, sends the request with a
 * printing listener for args[0] as the symbol, waits for callbacks to stop and disconnects. Bar
 * dates are read in the default time zone, while tick date-times are read in UTC.
 */
package com.caltarex.jstandard.example;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.history.DefaultHistoricalBarRequest;
import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.beans.requestoption.DbcCidRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcForwardRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcKeyValuePairRequestOption;
import com.caltarex.jstandard.beans.tick.DefaultHistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.IntradayHistoricalTickRequest;
import com.caltarex.jstandard.event.HistoricalBarListener;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.managers.HistoryManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;
import com.caltarex.jstandard.managers.TickHistoryManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The example's jobs of this area (see README.md). Dates are yyyy-MM-dd, times yyyy-MM-ddTHH:mm:ss
 * (UTC), "-" for none (bars only); further arguments are a bar period (DAILY, WEEKLY, MONTHLY...), a count, or request
 * options KEY=VALUE (FORWARD=T as DbcForwardRequestOption, the others as DbcKeyValuePairRequestOption).
 *   history-bars SYMBOL BEGIN END [PERIOD] [COUNT] [KEY=VALUE...]
 *   tick-ticks SYMBOL BEGIN END [COUNT] [KEY=VALUE...]
 *   tick-cid SYMBOL BEGIN END [COUNT] [KEY=VALUE...]
 *   tick-intraday SYMBOL BEGIN END MINUTES [COUNT] [KEY=VALUE...]
 */
class HistoryJobs {

    static void run(String job, String[] args) throws Exception {
        ResourceManagerFactory factory = ResourceManagerFactory.getFactory();
        // Bars take a separate path because they use another manager, another date pattern and a
        // period argument.
        if (job.equals("history-bars")) {
            HistoricalBarRequest request = new DefaultHistoricalBarRequest(1L);
            // A "-" date becomes null through date().
            request.setBeginDate(date(args[1], "yyyy-MM-dd", TimeZone.getDefault()));
            request.setEndDate(date(args[2], "yyyy-MM-dd", TimeZone.getDefault()));
            // Trailing arguments are sorted by shape: any containing "=" is an option, digits only
            // is the bar count, and anything else is a period name. For example, "WEEKLY 50
            // FORWARD=T" sets all three; an unknown name throws IllegalArgumentException from
            // valueOf.
            for (int i = 3; i < args.length; i++) {
                if (args[i].contains("=")) request.addOption(option(args[i]));
                else if (args[i].matches("\\d+")) request.setBarCount(Integer.valueOf(args[i]));
                else request.setPeriod(HistoricalBarRequest.PERIOD.valueOf(args[i]));
            }
            HistoryManager manager = factory.createHistoryManager();
            // The request is sent only after onConnected, but disconnect runs either way.
            if (Example.connect(manager)) {
                manager.request(args[0], Example.listener(HistoricalBarListener.class), request);
                Example.awaitQuiet();
            }
            Example.disconnect(manager);
            return;
        }
        HistoricalTickRequest request;
        // Index of the first trailing argument; tick-intraday reads args[3] as its minutes, so its
        // trailing arguments start at 4.
        int first = 3;
        switch (job) {
            case "tick-ticks": request = new DefaultHistoricalTickRequest(1L); break;
            // tick-cid is the plain tick request with DbcCidRequestOption(true) added.
            case "tick-cid": request = new DefaultHistoricalTickRequest(1L).addOption(new DbcCidRequestOption(true)); break;
            case "tick-intraday": request = new IntradayHistoricalTickRequest(1L, Integer.valueOf(args[3])); first = 4; break;
            default: throw new IllegalArgumentException("unknown job: " + job);
        }
        request.setBeginDate(date(args[1], "yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("UTC")));
        request.setEndDate(date(args[2], "yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("UTC")));
        // Here any argument without "=" is taken as the count, so a non-numeric one throws
        // NumberFormatException.
        for (int i = first; i < args.length; i++) {
            if (args[i].contains("=")) request.addOption(option(args[i]));
            else request.setBarCount(Integer.valueOf(args[i]));
        }
        TickHistoryManager manager = factory.createTickHistoryManager();
        if (Example.connect(manager)) {
            manager.request(args[0], Example.listener(HistoricalTickListener.class), request);
            Example.awaitQuiet();
        }
        Example.disconnect(manager);
    }

    private static Date date(String text, String pattern, TimeZone zone) throws Exception {
        if (text.equals("-")) return null;
        // A new SimpleDateFormat for each call, because instances keep parse state; parse throws
        // ParseException when the text does not start with the pattern.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(zone);
        return format.parse(text);
    }

    private static RequestOption<?> option(String arg) {
        // The limit of 2 keeps any further "=" inside the value; FORWARD is true only for exactly
        // "T", and any other value gives false.
        String[] kv = arg.split("=", 2);
        return kv[0].equals("FORWARD") ? new DbcForwardRequestOption(kv[1].equals("T")) : new DbcKeyValuePairRequestOption(kv[0], kv[1]);
    }
}
