/*
 * Callbacks for a NetService request: a response string, an error string, or a cancellation.
 */
package com.g6677.spread.service;

public interface NetServiceDelegate {
    void didReceiveResponse(String response, NetService urlConnection);
    void didFailToReceiveResponse(String error, NetService urlConnection);
    void didCancelUrlConnectiong(NetService urlConnection);

}
