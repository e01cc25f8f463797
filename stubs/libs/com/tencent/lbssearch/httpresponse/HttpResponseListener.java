// Stand-in for the Tencent place search SDK (no registry serves it): receives a search's answer on
// the main thread.
package com.tencent.lbssearch.httpresponse;

public interface HttpResponseListener<T> {

    void onSuccess(int statusCode, T object);

    void onFailure(int statusCode, String responseString, Throwable throwable);
}
