/*
 * Runs jobs against the factory named "LIGHTWEIGHT": a bare connect, an authentication token
 * request, or a quote request, each ending in disconnect, which itself waits for callbacks to
 * stop. Unlike the other job classes, these ignore the result of connect, so requests are sent
 * even when onConnected never came.
 */
package com.caltarex.jstandard.example;

import com.caltarex.jstandard.beans.authentication.DefaultAuthenticationRequest;
import com.caltarex.jstandard.beans.quote.DefaultQuoteRequest;
import com.caltarex.jstandard.event.AuthTokenListener;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.managers.AuthenticationManager;
import com.caltarex.jstandard.managers.QuoteManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

/** The example's jobs of this area (see README.md): the LIGHTWEIGHT factory's managers against its web service. */
class LightWeightJobs {

    static void run(String job, String[] args) throws Exception {
        // The factory is chosen by name here; the other job classes use the default getFactory().
        ResourceManagerFactory factory = ResourceManagerFactory.getFactory("LIGHTWEIGHT");
        switch (job) {
            case "lw-connect": {
                QuoteManager manager = factory.createQuoteManager();
                Example.connect(manager);
                Example.disconnect(manager);
                break;
            }
            case "lw-auth": {
                // The request is made after a failed connect too: the service answers it for itself.
                AuthenticationManager manager = factory.createAuthenticationManager();
                Example.connect(manager);
                manager.request(Example.listener(AuthTokenListener.class), new DefaultAuthenticationRequest(1L));
                Example.awaitQuiet();
                Example.disconnect(manager);
                break;
            }
            case "lw-quote": {
                // lw-quote SYMBOL: the one-symbol request; lw-quote SYMBOL SYMBOL...: the several-symbol request.
                QuoteManager manager = factory.createQuoteManager();
                Example.connect(manager);
                QuoteRequestListener listener = Example.listener(QuoteRequestListener.class);
                // Exactly one argument uses the one-symbol overload; no arguments or several pass
                // the whole array, so an empty array is sent when none are given.
                if (args.length == 1) manager.request(args[0], listener, new DefaultQuoteRequest(1L));
                else manager.request(args, listener, new DefaultQuoteRequest(1L));
                Example.awaitQuiet();
                Example.disconnect(manager);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown job: " + job + " (lw-connect, lw-auth, lw-quote SYMBOL...)");
        }
    }
}
