package com.caltarex.jstandard.example;

import com.caltarex.jstandard.beans.marketdepth.DefaultMarketDepthRequest;
import com.caltarex.jstandard.beans.marketdepth.DefaultNetOrderImbalanceRequest;
import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;
import com.caltarex.jstandard.event.MarketDepthListener;
import com.caltarex.jstandard.managers.MarketDepthManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

/** The example's jobs of this area (see README.md). */
class DepthJobs {

    static void run(String job, String[] args) throws Exception {
        MarketDepthManager manager = ResourceManagerFactory.getFactory().createMarketDepthManager();
        MarketDepthListener listener = Example.listener(MarketDepthListener.class);
        String symbol = args.length > 0 ? args[0] : "MSFT";
        if (!Example.connect(manager)) {
            Example.disconnect(manager);
            return;
        }
        try {
        switch (job) {
            case "depth-subscribe": {
                // depth-subscribe SYMBOL[,SYMBOL...] TYPE[,TYPE...] [MILLIS]: the book of that MarketDepth.TYPE (the nth symbol
                // takes the nth type, or the last), one symbol after the other; unsubscribe after MILLIS (default: when quiet)
                String[] symbols = symbol.split(","), types = (args.length > 1 ? args[1] : "LEVEL_II").split(",");
                for (int i = 0; i < symbols.length; i++)
                    manager.subscribe(symbols[i], listener, MarketDepth.TYPE.valueOf(types[Math.min(i, types.length - 1)]));
                pause(args, 2);
                for (int i = 0; i < symbols.length; i++)
                    manager.unsubscribe(symbols[i], listener, MarketDepth.TYPE.valueOf(types[Math.min(i, types.length - 1)]));
                break;
            }
            case "depth-request": {
                // depth-request SYMBOL TYPE [SOURCE [FILTER [USEDEFAULT]]]: TYPE, SOURCE, FILTER as codes or names of MarketDepthRequest.eDEPTH_*
                Long turnAround = 1L;
                MarketDepthRequest request = new DefaultMarketDepthRequest(symbol, turnAround,
                        code(args, 2, "-1", MarketDepthRequest.eDEPTH_SOURCE.class),
                        code(args, 1, "-1", MarketDepthRequest.eDEPTH_TYPE.class),
                        code(args, 3, "-1", MarketDepthRequest.eDEPTH_FILTER.class),
                        args.length > 4 && Boolean.parseBoolean(args[4]));
                manager.subscribe(symbol, listener, request);
                Example.awaitQuiet();
                manager.unsubscribe(symbol, listener, turnAround);
                break;
            }
            case "depth-netorder": {
                // depth-netorder SYMBOL[,SYMBOL...] [SOURCE]
                int source = code(args, 1, "-1", MarketDepthRequest.eDEPTH_SOURCE.class);
                manager.subscribeNetOrderSymbols(symbol, listener, new DefaultNetOrderImbalanceRequest(symbol, source));
                Example.awaitQuiet();
                for (String one : symbol.split(","))
                    manager.unsubscribeNetOrderSymbols(one.trim(), listener, source);
                break;
            }
            case "depth-info":
                // depth-info SYMBOL_OR_MODE_CODE[,SYMBOL_OR_MODE_CODE...]: one request after the other
                for (String one : symbol.split(","))
                    manager.getDepthInfo(one, listener);
                break;
            default:
                throw new IllegalArgumentException("unknown job: " + job);
        }
        Example.awaitQuiet();
        } finally {
            Example.disconnect(manager);
        }
    }

    /** Waits args[i] milliseconds, or until no callback came for a second. */
    private static void pause(String[] args, int i) throws InterruptedException {
        if (args.length > i) Thread.sleep(Long.parseLong(args[i]));
        else Example.awaitQuiet();
    }

    /** args[i] as a number, or the code of the constant of that name. */
    private static int code(String[] args, int i, String dflt, Class<? extends Enum<?>> codes) throws Exception {
        String value = args.length > i ? args[i] : dflt;
        if (value.matches("-?\\d+")) return Integer.parseInt(value);
        for (Enum<?> e : codes.getEnumConstants())
            if (e.name().equals(value)) return (Integer) codes.getMethod("getCode").invoke(e);
        throw new IllegalArgumentException(value + " is none of " + codes.getSimpleName());
    }
}
