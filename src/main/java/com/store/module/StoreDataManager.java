/*
 * Declares the callback fired when the store's data is updated.
 */
package com.store.module;

public interface StoreDataManager {

    interface OnDataUpdateListener {
        /**
         * @param force the store's list has changed
         */
        void onDataUpdated(boolean force);
    }
}
