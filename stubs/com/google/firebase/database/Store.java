// Stand-in for the Firebase Realtime Database server (not served here): one in-memory tree per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The process's data tree (TreeMaps of String, Long, Double, Boolean; empty maps are pruned),
 * its value listeners, and the mapping between app objects and stored values.
 */
final class Store {

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;
        boolean live = true;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static long lastKey;

    private Store() {}

    /** A new child key: creation time in microseconds, bumped to stay unique and increasing. */
    static synchronized String newKey() {
        // Unlike Firebase push IDs, which are 20 characters mixing an encoded timestamp with
        // random characters, these keys are a dash and 17 decimal digits of microseconds. They
        // still sort in creation order only within one process's run.
        lastKey = Math.max(System.currentTimeMillis() * 1000, lastKey + 1);
        return String.format(Locale.US, "-%017d", lastKey);
    }

    /** The query's result: its node, with a map's children ordered, filtered and limited. */
    @SuppressWarnings("unchecked")
    static synchronized Object read(Query q) {
        Object node = copy(at(root, q.path));
        if (!(node instanceof Map)) return node;
        // The copy is already in key order and the sort is stable, so ties stay in key order.
        List<Map.Entry<String, Object>> list = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (q.orderBy != null)
            list.sort(Comparator.comparing(e -> at(e.getValue(), q.orderBy), Store::compare));
        if (q.equalTo != null)
            list.removeIf(e -> !q.equalTo.equals(q.orderBy == null ? e.getKey() : at(e.getValue(), q.orderBy)));
        if (q.first > 0) list = list.subList(0, Math.min(q.first, list.size()));
        if (q.last > 0) list = list.subList(Math.max(0, list.size() - q.last), list.size());
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : list) result.put(e.getKey(), e.getValue());
        return result.isEmpty() ? null : result;
    }

    /** Writes every path's stored value (null removes) together, then tells listeners whose result changed. */
    static synchronized void write(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet())
            root = put(root, e.getKey().isEmpty() ? new String[0] : e.getKey().split("/"), 0, e.getValue());
        for (Registration r : registrations) {
            Object now = read(r.query);
            if (!Objects.equals(now, r.last)) {
                r.last = now;
                deliver(r, now);
            }
        }
    }

    static synchronized void listen(Query q, ValueEventListener listener, boolean keep) {
        Registration r = new Registration(q, listener);
        r.last = read(q);
        if (keep) registrations.add(r);
        deliver(r, r.last);
    }

    static synchronized void unlisten(Query q, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            // Listeners are matched by path alone, so one added on a differently ordered, filtered
            // or limited query at the same path is removed too. Firebase removes only the
            // registration made on that query.
            if (r.listener == listener && r.query.path.equals(q.path)) {
                r.live = false;
                it.remove();
            }
        }
    }

    private static void deliver(Registration r, Object value) {
        DataSnapshot snapshot = new DataSnapshot(r.query.getRef(), value);
        post(() -> {
            if (r.live) r.listener.onDataChange(snapshot);
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] path, int i, Object value) {
        if (i == path.length) return copy(value);
        if (value == null && !(node instanceof Map)) return node;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        Object child = put(map.get(path[i]), path, i + 1, value);
        if (child == null) map.remove(path[i]);
        else map.put(path[i], child);
        return map.isEmpty() ? null : map;
    }

    static Object at(Object node, String path) {
        for (String s : path.split("/"))
            if (!s.isEmpty()) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
        return map;
    }

    /** Missing values first, then false, true, numbers, strings, maps. */
    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? ((Boolean) v ? 2 : 1)
                : v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    /** An app value as stored: public fields and getters not @Exclude, nulls and empty maps dropped. */
    static Object toStored(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Long || o instanceof Double) return o;
        if (o instanceof Integer || o instanceof Short || o instanceof Byte) return ((Number) o).longValue();
        if (o instanceof Float) return ((Float) o).doubleValue();
        Map<String, Object> map = new TreeMap<>();
        try {
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) putStored(map, String.valueOf(e.getKey()), e.getValue());
            } else if (o instanceof Collection) {
                int i = 0;
                for (Object item : (Collection<?>) o) putStored(map, String.valueOf(i++), item);
            } else {
                for (Field f : o.getClass().getFields())
                    if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class))
                        putStored(map, f.getName(), f.get(o));
                for (Method m : o.getClass().getMethods()) {
                    String n = m.getName();
                    int skip = n.startsWith("get") ? 3 : n.startsWith("is") && m.getReturnType() == boolean.class ? 2 : 0;
                    if (skip > 0 && n.length() > skip && m.getParameterCount() == 0 && m.getDeclaringClass() != Object.class
                            && !Modifier.isStatic(m.getModifiers()) && !m.isAnnotationPresent(Exclude.class))
                        putStored(map, Character.toLowerCase(n.charAt(skip)) + n.substring(skip + 1), m.invoke(o));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to store " + o.getClass().getName() + ": " + e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putStored(Map<String, Object> map, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) map.put(key, stored);
    }

    /** A stored value as the given type: numbers converted, maps into Map or into a class's fields and setters. */
    @SuppressWarnings("unchecked")
    static Object fromStored(Object v, Type type) {
        if (v == null) return null;
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (v instanceof Number) {
            Number n = (Number) v;
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            if (c == float.class || c == Float.class) return n.floatValue();
        }
        if (c == boolean.class && v instanceof Boolean) return v;
        if (v instanceof Map && Map.class.isAssignableFrom(c)) {
            Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) map.put(e.getKey(), fromStored(e.getValue(), valueType));
            return map;
        }
        if (c.isInstance(v)) return v;
        // A List or other Collection target fails here, because a stored map can only become a Map
        // or a class with a no-argument constructor. Firebase instead turns children keyed 0, 1,
        // 2… into a List.
        if (!(v instanceof Map) || c.isPrimitive() || c.isInterface())
            throw new DatabaseException("Failed to convert a value of type " + v.getClass().getName() + " to " + c.getName());
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet())
                setProperty(bean, e.getKey(), e.getValue());
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to make a " + c.getName() + ": " + e);
        }
    }

    /** Sets a property by its setter, else its public field; a property with neither is ignored. */
    private static void setProperty(Object bean, String name, Object v) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : bean.getClass().getMethods())
            if (m.getName().equals(setter) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())
                    && !m.isAnnotationPresent(Exclude.class)) {
                m.invoke(bean, fromStored(v, m.getGenericParameterTypes()[0]));
                return;
            }
        for (Field f : bean.getClass().getFields())
            if (f.getName().equals(name) && (f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0
                    && !f.isAnnotationPresent(Exclude.class))
                f.set(bean, fromStored(v, f.getGenericType()));
    }
}
