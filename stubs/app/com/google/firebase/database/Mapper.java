// Stand-in for the Firebase Realtime Database SDK (not served here): converts between app values and the stored tree.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The tree holds Map<String, Object> nodes and String, Long, Double and Boolean leaves; empty nodes are not kept. */
final class Mapper {

    private Mapper() {
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    static Object at(Object node, List<String> path) {
        for (String part : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return node;
    }

    /** Returns node with value placed at path (from index i); maps are changed in place, empty ones dropped. */
    @SuppressWarnings("unchecked")
    static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    /** An app value in tree form, as the SDK stores it: lists become maps keyed 0..n-1, objects their public getters and fields, nulls left out. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                return number == Math.rint(number) && Math.abs(number) < 1e15 ? (Object) (long) number : (Object) number;
            }
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(map, String.valueOf(i), list.get(i));
            }
        } else {
            try {
                // The SDK's @Exclude and @PropertyName annotations are not read here.
                for (Method method : value.getClass().getMethods()) {
                    String name = getterProperty(method);
                    if (name != null) {
                        putChild(map, name, method.invoke(value));
                    }
                }
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        putChild(map, field.getName(), field.get(value));
                    }
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Cannot map " + value.getClass().getName(), e);
            }
        }
        // An object with no serializable properties becomes null here, so setValue removes the
        // node; the SDK throws a DatabaseException instead.
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            map.put(key, child);
        }
    }

    private static String getterProperty(Method method) {
        String name = method.getName();
        int prefix = name.startsWith("get") ? 3 : name.startsWith("is") && method.getReturnType() == boolean.class ? 2 : 0;
        if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length != 0 || method.getReturnType() == void.class
                || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
            return null;
        }
        return property(name.substring(prefix));
    }

    /** "Name" -> "name", "URL" -> "url": the leading capitals lowered, as the SDK names bean properties. */
    private static String property(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /** The value handed to the app: fresh HashMaps, and ArrayLists for nodes whose keys are integers 0..n (max < 2 * count). */
    static Object toApp(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            Integer index = intKey((String) key);
            max = index == null || index < 0 ? Integer.MAX_VALUE : Math.max(max, index);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                list.set(intKey((String) entry.getKey()), toApp(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            copy.put((String) entry.getKey(), toApp(entry.getValue()));
        }
        return copy;
    }

    /** Maps a node onto a type as the SDK does: objects through their setters and public fields (unknown keys ignored), numbers to the target's type. */
    @SuppressWarnings("unchecked")
    static <T> T toClass(Object node, Class<T> type) {
        return (T) convert(toApp(node), type);
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                // A Long outside the int range wraps here, where the SDK throws a
                // DatabaseException.
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
        }
        if (value == null || type.isInstance(value) || type == boolean.class && value instanceof Boolean) {
            return value;
        }
        if (!(value instanceof Map) || type.isPrimitive() || type.getName().startsWith("java.")) {
            // The SDK reports this with a DatabaseException, not an IllegalStateException.
            throw new IllegalStateException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            Object object = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = (String) entry.getKey();
                Method setter = setter(type, key);
                if (setter != null) {
                    setter.invoke(object, convert(entry.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                // A key with no setter and no public field is dropped silently here, where the SDK
                // logs a warning for it.
                for (Field field : type.getFields()) {
                    if (field.getName().equals(key) && !Modifier.isStatic(field.getModifiers())) {
                        field.set(object, convert(entry.getValue(), field.getType()));
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot map onto " + type.getName(), e);
        }
    }

    private static Method setter(Class<?> type, String key) {
        for (Method method : type.getMethods()) {
            if (method.getName().startsWith("set") && method.getParameterTypes().length == 1 && !Modifier.isStatic(method.getModifiers())
                    && property(method.getName().substring(3)).equals(key)) {
                return method;
            }
        }
        return null;
    }

    /** A key that reads as a 32-bit integer (no leading zeros), which the SDK orders before all other keys. */
    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9]\\d{0,9})") || key.equals("-0")) {
            return null;
        }
        long number = Long.parseLong(key);
        return number == (int) number ? (Integer) (int) number : null;
    }

    static List<String> sortedKeys(Map<?, ?> map) {
        List<String> keys = new ArrayList<>();
        for (Object key : map.keySet()) {
            keys.add((String) key);
        }
        Collections.sort(keys, (a, b) -> {
            Integer intA = intKey(a);
            Integer intB = intKey(b);
            if (intA != null && intB != null) {
                return Integer.compare(intA, intB);
            }
            return intA != null ? -1 : intB != null ? 1 : a.compareTo(b);
        });
        return keys;
    }

    /** The SDK's order of child values: null, false, true, numbers, strings, then objects. */
    static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        } else if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        } else if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }
}
