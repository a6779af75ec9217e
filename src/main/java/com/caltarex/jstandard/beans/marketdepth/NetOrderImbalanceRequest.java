/*
 * Mutable request holding a symbol, an integer source code and a use-default flag.
 */
package com.caltarex.jstandard.beans.marketdepth;

public interface NetOrderImbalanceRequest {

    String getSymbol();

    void setSymbol(String symbol);

    int getSource();

    void setSource(int source);

    boolean isUseDefault();

    void setUseDefault(boolean useDefault);

}
