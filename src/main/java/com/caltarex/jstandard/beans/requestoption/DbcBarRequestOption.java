/*
 * Marker interface grouping request options meant for bar-history requests.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.RequestOption;

public interface DbcBarRequestOption<T> extends RequestOption<T> {}
