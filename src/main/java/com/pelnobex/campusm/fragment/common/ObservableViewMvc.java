package com.pelnobex.campusm.fragment.common;

/**
 * A screen part that reports user actions to the listeners registered with it.
 */
public interface ObservableViewMvc<ListenerType> {

    /**
     * The listener type is fixed by each implementation.
     */
    void registerListener(ListenerType listener);

    void unregisterListener(ListenerType listener);
}
