/*
 * Ties EventBus registration of a lifecycle owner to its lifecycle: the owner is registered on
 * ON_CREATE and unregistered on ON_DESTROY, so callers make no manual register or unregister
 * calls.
 */
package com.quadavia.im.helper;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import de.greenrobot.event.EventBus;

public class EventBusHelper {
    private EventBusHelper() {
    }

    /**
     * The owner object itself becomes the subscriber, with one register and one unregister per
     * create/destroy cycle.
     */
    public static void registerEventBus(final LifecycleOwner owner) {
        owner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            void create() {
                EventBus.getDefault().register(owner);
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void destroy() {
                EventBus.getDefault().unregister(owner);
            }
        });
    }

}
