/*
 * Callback contract through which a caller receives a URL string result.
 */
package com.zalderia.health.notify;

public interface IAIDataResponse {
    void onAIUrlResponse(String url);
}
