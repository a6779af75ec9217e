/*
 * Runs one example job against a quote manager from the resource manager factory. run connects,
 * picks the job by name, sends subscriptions or requests built from the command-line arguments,
 * and disconnects in a finally block. chainType, filters and operator turn argument text into
 * chain types, request filters and comparison operators, and throw IllegalArgumentException on any
 * name they don't know. Each request gets its own turnaround from a counter local to run, so the
 * numbers restart at each call.
 */
package com.caltarex.jstandard.example;

import com.caltarex.jstandard.beans.quote.BundleQuoteRequest;
import com.caltarex.jstandard.beans.quote.DefaultQuoteRequest;
import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.beans.quote.QuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcCallQuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcMonthYearQuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcPutQuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcStrangeQuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcStrikeQuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcUnderlierQuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcVolumeQuoteRequestFilter;
import com.caltarex.jstandard.event.OptionMonthsListener;
import com.caltarex.jstandard.event.QuoteKeyListener;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StockOptionRootsListener;
import com.caltarex.jstandard.managers.QuoteManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * The example's jobs of this area (see README.md). Chain types: stock, future-options, futures,
 * montage. Filters: call, put, vol:OP:N, strike:OP:N, strange:OP:N (OP gt, ge, lt, le),
 * month:MMMyyyy, under:MMMyyyy.
 */
class QuoteJobs {

    /**
     * When Example.connect reports failure, disconnect still runs before returning and no job is
     * tried. A missing positional argument throws ArrayIndexOutOfBoundsException from the switch,
     * after the finally block has disconnected.
     */
    static void run(String job, String[] args) throws Exception {
        QuoteManager manager = ResourceManagerFactory.getFactory().createQuoteManager();
        if (!Example.connect(manager)) {
            Example.disconnect(manager);
            return;
        }
        // Incremented before each use, so the first request of a run carries 1001, the second
        // 1002, and so on.
        long turnAround = 1000;
        try {
        switch (job) {
            case "quote-subscribe": { // quote-subscribe SYMBOL...
                QuoteListener listener = Example.listener(QuoteListener.class);
                for (String symbol : args) manager.subscribe(symbol, listener);
                Example.awaitQuiet();
                for (String symbol : args) manager.unsubscribe(symbol, listener);
                break;
            }
            case "quote-snapshot": { // quote-snapshot SYMBOL... [-- FILTER...]
                // The symbols are the arguments before the first "--" and the filters those after
                // it. For "IBM MSFT -- call", end is 2, the symbols are IBM and MSFT, and the
                // filters start at index 3. Without "--", end is -1, all arguments are symbols,
                // and the filters start at args.length, so there are none.
                int end = Arrays.asList(args).indexOf("--");
                String[] symbols = end < 0 ? args : Arrays.copyOfRange(args, 0, end);
                for (String symbol : symbols) {
                    // The filters are parsed again for each symbol, so every request gets its own
                    // filter objects as well as its own turnaround: 1001 for the first symbol,
                    // 1002 for the second.
                    QuoteRequest request = filters(new DefaultQuoteRequest(++turnAround), args, end < 0 ? args.length : end + 1);
                    manager.request(symbol, Example.listener(QuoteRequestListener.class), request);
                }
                break;
            }
            // Falls through to the next case; the job name only picks the request class below.
            case "quote-chain-snapshot": // quote-chain-snapshot UNDERLYING TYPE [FILTER...]: each member as a quote
            case "quote-bundle": { // quote-bundle UNDERLYING TYPE [FILTER...]: the members as a bundle
                QuoteRequest request = job.equals("quote-bundle") ? new BundleQuoteRequest(++turnAround) : new DefaultQuoteRequest(++turnAround);
                request.setChainType(chainType(args[1]));
                manager.request(args[0], Example.listener(QuoteRequestListener.class), filters(request, args, 2));
                break;
            }
            case "quote-subscribe-chain": { // quote-subscribe-chain UNDERLYING TYPE [FILTER...]
                QuoteListener listener = Example.listener(QuoteListener.class);
                QuoteRequest request = filters(new DefaultQuoteRequest(++turnAround), args, 2);
                request.setChainType(chainType(args[1]));
                manager.subscribeChain(args[0], listener, request);
                Example.awaitQuiet();
                // The unsubscribe reuses the same request, keeping its chain type and filters, but
                // with a new turnaround: 1002 when the subscribe used 1001.
                request.setTurnAround(++turnAround);
                manager.unsubscribeChain(args[0], listener, request);
                break;
            }
            case "quote-roots": // quote-roots SYMBOL
                manager.requestStockOptionRoots(args.length > 0 ? args[0] : null, Example.listener(StockOptionRootsListener.class));
                break;
            case "quote-months": { // quote-months SYMBOL TYPE
                QuoteRequest request = new DefaultQuoteRequest(++turnAround);
                request.setChainType(chainType(args[1]));
                manager.requestOptionMonths(args[0], Example.listener(OptionMonthsListener.class), request);
                break;
            }
            case "quote-lookup": // quote-lookup LOOKUPTYPE KEY...
                // LOOKUPTYPE.valueOf needs the exact constant name and throws
                // IllegalArgumentException otherwise; it is evaluated inside the loop, once per
                // key.
                for (String key : Arrays.copyOfRange(args, 1, args.length))
                    manager.keyLookup(key, LOOKUPTYPE.valueOf(args[0]), Example.listener(QuoteKeyListener.class));
                break;
            default:
                System.out.println("unknown job: " + job);
        }
        // Also reached for an unknown job name, so every job that doesn't throw calls awaitQuiet
        // before the disconnect.
        Example.awaitQuiet();
        } finally {
            Example.disconnect(manager);
        }
    }

    /**
     * Names are matched case-sensitively, so "Stock" is rejected.
     */
    static QuoteRequest.CHAIN_TYPE chainType(String name) {
        switch (name) {
            case "stock": return QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS;
            case "future-options": return QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS;
            case "futures": return QuoteRequest.CHAIN_TYPE.FUTURE_CHAIN;
            case "montage": return QuoteRequest.CHAIN_TYPE.REGIONAL_MONTAGE;
            default: throw new IllegalArgumentException("chain type: stock, future-options, futures or montage");
        }
    }

    /** Adds the filters named by args[from..] to the request. */
    static QuoteRequest filters(QuoteRequest request, String[] args, int from) throws Exception {
        // Math.min keeps copyOfRange from throwing when from lies past the end. A from equal to or
        // beyond args.length gives an empty range, and the request comes back unchanged.
        for (String arg : Arrays.copyOfRange(args, Math.min(from, args.length), args.length)) {
            // "vol:gt:100" splits into vol, gt and 100, giving a volume filter with GREATER_THAN
            // and 100. A filter missing its operator or number throws
            // ArrayIndexOutOfBoundsException, and a non-numeric number throws
            // NumberFormatException.
            String[] p = arg.split(":");
            switch (p[0]) {
                case "call": request.addFilter(new DbcCallQuoteRequestFilter()); break;
                case "put": request.addFilter(new DbcPutQuoteRequestFilter()); break;
                case "vol": request.addFilter(new DbcVolumeQuoteRequestFilter(operator(p[1]), Long.valueOf(p[2]))); break;
                case "strike": request.addFilter(new DbcStrikeQuoteRequestFilter(operator(p[1]), Long.valueOf(p[2]))); break;
                case "strange": request.addFilter(new DbcStrangeQuoteRequestFilter(operator(p[1]), Long.valueOf(p[2]))); break;
                // The part after the colon is an English month abbreviation followed by a
                // four-digit year, parsed as the start of that month in the default time zone.
                // Text that doesn't parse throws ParseException, which is why the method declares
                // Exception.
                case "month": request.addFilter(new DbcMonthYearQuoteRequestFilter(new SimpleDateFormat("MMMyyyy", Locale.ENGLISH).parse(p[1]))); break;
                case "under": request.addFilter(new DbcUnderlierQuoteRequestFilter(new SimpleDateFormat("MMMyyyy", Locale.ENGLISH).parse(p[1]))); break;
                default: throw new IllegalArgumentException("filter: " + arg);
            }
        }
        return request;
    }

    /**
     * Only the four lowercase codes are accepted.
     */
    static QuoteRequestFilter.OPERATORS operator(String op) {
        switch (op) {
            case "gt": return QuoteRequestFilter.OPERATORS.GREATER_THAN;
            case "ge": return QuoteRequestFilter.OPERATORS.GREATER_THAN_OR_EQUAL;
            case "lt": return QuoteRequestFilter.OPERATORS.LESS_THAN;
            case "le": return QuoteRequestFilter.OPERATORS.LESS_THAN_OR_EQUAL;
            default: throw new IllegalArgumentException("operator: gt, ge, lt or le");
        }
    }
}
