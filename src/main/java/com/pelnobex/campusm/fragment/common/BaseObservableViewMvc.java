package com.pelnobex.campusm.fragment.common;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A View Mvc that may be observed by listeners of type {@code ListenerType}.
 * Please see {@link ObservableViewMvc} doc.
 */
public abstract class BaseObservableViewMvc<ListenerType> extends BaseViewMvc implements ObservableViewMvc<ListenerType> {

    private HashSet listeners = new HashSet();

    /**
     * The returned set is a read-only view, so later register or unregister calls show through it
     * while callers cannot add or remove.
     */
    public Set<ListenerType> getListeners(){
        return Collections.unmodifiableSet(listeners);
    }
    @Override
    public void registerListener(ListenerType listener) {
        // Backed by a set, so registering the same listener twice keeps one entry and it is
        // notified once.
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(ListenerType listener) {
        listeners.remove(listener);
    }

}
