/*
 * Maps notification names to observers and calls a named method on each observer when that
 * notification is sent. Each name holds a map from a weak reference to the observer to the name of
 * its method, so registration does not keep observers alive. sendNotification() finds a public
 * one-argument method taking Object by reflection and passes the payload to it; observers that
 * were collected are skipped. addObserver() updates or adds entries, and both removeObserver()
 * overloads remove a matching entry and drop names that are left with no observers.
 */
package com.pelrimex.notification;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NotificationCenter {

    /**
     * Notification name mapped to observer reference and method name; references are matched by
     * identity of the object they hold, not by map lookup.
     */
    private Map<String, Map<WeakReference<Object>, String>> obseverList = new HashMap<String, Map<WeakReference<Object>, String>>();

    public void sendNotification(String notificationName, Object obj) {

        Map<WeakReference<Object>, String> observersMap = obseverList
                .get(notificationName);

        if (observersMap != null) {
            Set<WeakReference<Object>> setObserver = observersMap.keySet();

            for (WeakReference<Object> observerPreference : setObserver) {
                if (observerPreference != null) {
                    Object observer = observerPreference.get();
                    // An observer that has been collected is skipped, but its reference stays in
                    // the map.
                    if (observer != null) {
                        String methodName = observersMap.get(observerPreference);
                        Class<?> classObj = observer.getClass();

                        try {
                            // getMethod finds only public methods, and the parameter type must be
                            // exactly Object; otherwise NoSuchMethodException is printed and this
                            // observer is skipped.
                            Method method = classObj.getMethod(methodName, new Class[]{Object.class});

                            // Exceptions thrown by the observer arrive wrapped in
                            // InvocationTargetException and are printed, so the remaining
                            // observers are still called.
                            method.invoke(observer, obj);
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

    public void removeObserver(Object observer, String notificationName) {
        Map<WeakReference<Object>, String> currentObserversMap = obseverList.get(notificationName);

        if (currentObserversMap != null) {
            for (WeakReference<Object> weakObserver : currentObserversMap.keySet()) {

                if (weakObserver != null) {

                    if (weakObserver.get() == observer) {
                        // Stops right after removing, so the key-set iteration never continues
                        // over the changed map.
                        currentObserversMap.remove(weakObserver);
                        break;
                    }
                }
            }

            // Drops the name once its last observer is gone, so sendNotification finds nothing for
            // it.
            if (currentObserversMap.size() == 0) {
                obseverList.remove(notificationName);
            }
        }
    }

    public void removeObserver(Object observer) {

                // An explicit iterator is used so it.remove() can drop a now empty name while the
                // outer key set is being walked.
                for (Iterator<String> it = obseverList.keySet().iterator(); it.hasNext();) {
                    String notificationName = it.next();
                    Map<WeakReference<Object>, String> observersMap = obseverList.get(notificationName);
                    if (observersMap != null) {
                        for (WeakReference<Object> weakObserver : observersMap.keySet()) {

                            if (weakObserver != null) {

                                if (weakObserver.get() == observer) {
                                    observersMap.remove(weakObserver);
                                    // Only the first matching reference under each name is
                                    // removed.
                                    break;
                                }
                            }
                        }

                        if (observersMap.size() == 0) {
                            it.remove();
                        }
                    }
        }

    }

    public void addObserver(Object observer, String notificationName, String methmodName) {

        Map<WeakReference<Object>, String> currentObserversMap = obseverList.get(notificationName);

        if (currentObserversMap != null) {
            Set<WeakReference<Object>> objects=currentObserversMap.keySet();
            boolean isExist=false;
            for (WeakReference<Object> weakObserver : objects) {

                if (weakObserver != null) {
                    if (weakObserver.get() == observer) {//WeakReference没有重写hashCode方法 需要遍历寻找
                        currentObserversMap.put(weakObserver, methmodName);//更新方法名
                        isExist = true;
                    }
                }
            }
            // Only when no live reference holds this observer is a new one added; an existing one
            // just gets its method name replaced, which does not change the key set during the
            // loop.
            if(!isExist){
                currentObserversMap.put(new WeakReference<Object>(observer), methmodName);
            }

        } else {
            // First observer for this name creates its inner map.
            Map<WeakReference<Object>, String> newObserversMap = new HashMap<WeakReference<Object>, String>();
            newObserversMap.put(new WeakReference<Object>(observer), methmodName);
            obseverList.put(notificationName, newObserversMap);
        }
    }

}
