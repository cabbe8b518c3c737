/*
 * Maps each event id to listener objects, held weakly, together with the name of a public
 * one-argument method to call on each. The three-argument init registers a listener or renames its
 * method, and the two-argument init unregisters it. post and dispatch invoke those methods by
 * reflection, passing the event data. Because the keys are weak, a registered object can be
 * collected without being unregistered, and its entry is then skipped.
 */
package com.xy.lib.app;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WeakCallbackRegistry {
    /**
     * WeakReference does not override equals, so keys are compared by identity. Lookups by
     * listener object therefore scan every entry instead of calling get.
     */
    private Map<String, Map<WeakReference<Object>, String>> listeners = new HashMap<>();

    public WeakCallbackRegistry() {
    }

    // Name the app's callers use for dispatch; posts from other threads (sockets) reach the listeners on the main thread.
    public void post(final String eventID, final Object data) {
        // Off the main thread, the dispatch is queued on the main looper and this call returns
        // before any listener runs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatch(eventID, data);
                }
            });
            return;
        }
        dispatch(eventID, data);
    }

    // Calls the registered method, taking one Object argument, on every still-alive listener of the event.
    public void dispatch(String eventID, Object data) {
        Map<WeakReference<Object>, String> objectCallbackMap = this.listeners.get(eventID);
        // An event that nobody registered for is ignored.
        if(objectCallbackMap != null) {
            Iterator it = objectCallbackMap.keySet().iterator();

            // The nested loops advance the iterator and skip null keys and references whose object
            // has been collected. They return once the iterator is exhausted, and cleared
            // references stay in the map.
            while(true) {
                while(true) {
                    while(true) {
                        WeakReference ref;
                        Object object;
                        do {
                            do {
                                if(!it.hasNext()) {
                                    return;
                                }

                                ref = (WeakReference)it.next();
                            } while(ref == null);

                            object = ref.get();
                        } while(object == null);

                        String methodName = (String)objectCallbackMap.get(ref);
                        Class clz = object.getClass();

                        try {
                            // getMethod finds only public methods whose single parameter is
                            // declared as Object, so a listener method taking a narrower type is
                            // not found. Any reflection failure, including an exception thrown by
                            // the listener itself, is printed and the loop moves on to the next
                            // listener.
                            Method method = clz.getMethod(methodName, new Class[]{Object.class});
                            method.invoke(object, new Object[]{data});
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregisters obj from the event by removing the first entry whose referent is that same
     * object, then drops the event once it has no entries left. The break also keeps the iterator
     * from being used after the map has been modified.
     */
    public void init(Object obj, String eventID) {
        Map objectCallbackMap = (Map)this.listeners.get(eventID);
        if(objectCallbackMap != null) {
            Iterator it = objectCallbackMap.keySet().iterator();

            while(it.hasNext()) {
                WeakReference ref = (WeakReference)it.next();
                if (ref != null && ref.get() == obj) {
                    objectCallbackMap.remove(ref);
                    break;
                }
            }

            if(objectCallbackMap.size() == 0) {
                this.listeners.remove(eventID);
            }
        }

    }

    /**
     * Registers obj for the event, or replaces its method name if it is already present, so
     * registering through here keeps one method per object per event.
     */
    public void init(Object obj, String eventID, String methodName) {
        Map objectCallbackMap = (Map)this.listeners.get(eventID);
        if(objectCallbackMap != null) {
            boolean exist = false;
            Iterator it = objectCallbackMap.keySet().iterator();

            while(it.hasNext()) {
                WeakReference ref = (WeakReference)it.next();
                if (ref != null && ref.get() == obj) {
                    objectCallbackMap.put(ref, methodName);
                    exist = true;
                }
            }

            if(!exist) {
                // A new WeakReference is created only when no existing key refers to obj.
                objectCallbackMap.put(new WeakReference(obj), methodName);
            }
        } else {
            objectCallbackMap = new HashMap();
            ((Map)objectCallbackMap).put(new WeakReference(obj), methodName);
            this.listeners.put(eventID, (Map<WeakReference<Object>, String>) objectCallbackMap);
        }

    }
}
