/*
 * Keeps shared objects keyed by scope class and then by the class of the activity or fragment that
 * registered them, behind one lock. Lookups pass through findForFragment or findInstance, and
 * findInstance returns the caller's Context cast to the scope type when nothing is registered.
 * Keys are classes, not instances, so two live owners of the same class share one slot and a later
 * put replaces the earlier object.
 */
package ru.bellevio.android.iptv.common.util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ScopedObjectRegistry {

    /**
     * Maps scope class to a map from owner class to the registered object; every read and write
     * synchronizes on this map.
     */
    private static final Map<Class<?>, Map<Class<?>, Object>> registry = new HashMap<>();

    public static <T> T findInstance(Context context, Class<?> ownerClass, Class<T> scopeClass) {
        synchronized (registry) {
            //noinspection unchecked
            T instance = (T) context;

            Map<Class<?>, Object> map = registry.get(scopeClass);
            if (map != null) {
                Object obj = map.get(ownerClass);
                if (obj != null) {
                    //noinspection unchecked
                    instance = (T) obj;
                }
            }

            return instance;
        }
    }

    public static <T> T findForFragment(Fragment fragment, Class<T> scopeClass) {
        Class<?> parentFragmentClass = null;
        Fragment parentFragment = fragment.getParentFragment();
        if (parentFragment != null) {
            parentFragmentClass = parentFragment.getClass();
        }

        // A nested fragment looks up under its parent fragment's class; a top-level fragment looks
        // up under its activity's class.
        Class<?> fragmentClass = parentFragmentClass;
        if (fragmentClass == null)
            fragmentClass = fragment.getActivity().getClass();

        T instance = findInstance(fragment.getContext(), fragmentClass, scopeClass);

        return instance;
    }

    public static void putForActivity(Activity activity, Class<?> scopeClass, Object instance) {
        synchronized (registry) {
            Map<Class<?>, Object> map = registry.get(scopeClass);
            if (map == null) {
                map = new HashMap<>();
                registry.put(scopeClass, map);
            }

            map.put(activity.getClass(), instance);
        }
    }

    public static void putForFragment(Fragment fragment, Class<?> scopeClass, Object instance) {
        synchronized (registry) {
            Map<Class<?>, Object> map = registry.get(scopeClass);
            if (map == null) {
                map = new HashMap<>();
                registry.put(scopeClass, map);
            }

            map.put(fragment.getClass(), instance);
        }
    }

    public static void removeForActivity(Activity activity, Object obj) {
        removeValue(activity.getClass(), obj);
    }

    public static void removeForFragment(Fragment fragment, Object obj) {
        removeValue(fragment.getClass(), obj);
    }

    /**
     * Scans every scope and removes an entry only when the owner class matches and the value is
     * this exact object. An object registered later by another owner of the same class is
     * therefore left in place.
     */
    private static void removeValue(Class<?> classObj, Object obj) {
        synchronized (registry) {
            Collection<Map<Class<?>, Object>> values = registry.values();
            for (Map<Class<?>, Object> value : values) {
                Iterator<Map.Entry<Class<?>, Object>> iterator = value.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Class<?>, Object> entry = iterator.next();
                    Class<?> key = entry.getKey();
                    if (key.equals(classObj)) {
                        Object entryValue = entry.getValue();
                        if (entryValue == obj)
                            iterator.remove();
                    }
                }
            }
        }
    }

}
