/*
 * Quote request whose isBundleRequest answers true; everything else comes from
 * DefaultQuoteRequest.
 */
package com.caltarex.jstandard.beans.quote;

public class BundleQuoteRequest extends DefaultQuoteRequest implements QuoteRequest {
    
    private boolean isBundleRequest = true;

    public BundleQuoteRequest(Long turnAround) {
        super(turnAround);
    }

    public boolean isBundleRequest() {
        return isBundleRequest;
    }
}
