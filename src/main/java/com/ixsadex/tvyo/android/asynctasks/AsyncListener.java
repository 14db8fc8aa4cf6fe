/*
 * Callback taking one untyped result; GetLayoutAsyncTask passes its layout response.
 */
package com.ixsadex.tvyo.android.asynctasks;

public interface AsyncListener {

    void onComplete(Object o);

}
