/*
 * Callbacks through which PlacesDataTask returns either the kept places or a failure message.
 */
package com.talmerio.adapters;

import java.util.List;

public interface PlacesDataListener {
    public void onFetchComplete(List<Places> data);
    public void onFetchFailure(String msg);
}
