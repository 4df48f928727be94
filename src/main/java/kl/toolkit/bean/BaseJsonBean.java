/*
 * Fills bean objects from org.json objects by reflection. createAnobject builds an instance, walks
 * its annotated fields, and passes each JSON value with the field's target type to toValue.
 * toValue converts scalars, recurses into arrays element by element, and recurses into nested
 * beans through createAnobject. Conversion and reflection failures propagate as the declared
 * checked exceptions or as unchecked ones such as NumberFormatException.
 */
package kl.toolkit.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

import kl.toolkit.util.Tiffany;

/**
 * Base of the beans read from JSON.
 */
public class BaseJsonBean {

    /**
     * Makes a clz and fills its @FieldAttri fields (its own and inherited) from the keys of the
     * same name. Missing or null keys leave the field as it is.
     */
    public static BaseJsonBean createAnobject(JSONObject json, Class<? extends BaseJsonBean> clz)
            throws InstantiationException, IllegalAccessException, InvocationTargetException,
            JSONException {
        BaseJsonBean bean;
        try {
            // The no-argument constructor may be private; setAccessible lets it be called anyway.
            Constructor<? extends BaseJsonBean> c = clz.getDeclaredConstructor();
            c.setAccessible(true);
            bean = c.newInstance();
        } catch (NoSuchMethodException e) {
            throw new InstantiationException(clz.getName() + " has no constructor without arguments");
        }
        for (Field field : Tiffany.getAllFields(clz)) {
            FieldAttri attri = field.getAnnotation(FieldAttri.class);
            // Static fields are skipped even when annotated, so shared class state is never
            // written.
            if (attri == null || Modifier.isStatic(field.getModifiers())
                    || !json.has(field.getName()) || json.isNull(field.getName())) {
                continue;
            }
            Class<?> type = field.getType();
            // With arrayBase set, the value is built as an array of that type. For example, an
            // Object[] field with arrayBase WatchBrief gets a WatchBrief[], which can be assigned
            // to it.
            Class<?> base = type.isArray() && attri.arrayBase() != Object.class
                    ? Array.newInstance(attri.arrayBase(), 0).getClass() : type;
            field.setAccessible(true);
            // field.set throws IllegalArgumentException when the converted value does not fit the
            // field's type.
            field.set(bean, toValue(json.get(field.getName()), base));
        }
        return bean;
    }

    @SuppressWarnings("unchecked")
    private static Object toValue(Object raw, Class<?> type)
            throws InstantiationException, IllegalAccessException, InvocationTargetException,
            JSONException {
        if (type == String.class) {
            return raw.toString();
        } else if (type == int.class || type == Integer.class) {
            // Numbers given as text go through double, so both "3.7" and 3.7 become 3.
            return raw instanceof Number ? ((Number) raw).intValue()
                    : (int) Double.parseDouble(raw.toString());
        } else if (type == long.class || type == Long.class) {
            return raw instanceof Number ? ((Number) raw).longValue()
                    : (long) Double.parseDouble(raw.toString());
        } else if (type == double.class || type == Double.class) {
            return raw instanceof Number ? ((Number) raw).doubleValue()
                    : Double.parseDouble(raw.toString());
        } else if (type == float.class || type == Float.class) {
            return raw instanceof Number ? ((Number) raw).floatValue()
                    : Float.parseFloat(raw.toString());
        } else if (type == boolean.class || type == Boolean.class) {
            // Any text other than "true", in any case, gives false.
            return raw instanceof Boolean ? raw : Boolean.parseBoolean(raw.toString());
        } else if (type.isArray()) {
            // Accepts a JSON array or its text. Null elements keep the array's default value: null
            // for objects and 0 for numbers.
            JSONArray array = raw instanceof JSONArray ? (JSONArray) raw : new JSONArray(raw.toString());
            Object result = Array.newInstance(type.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    Array.set(result, i, toValue(array.get(i), type.getComponentType()));
                }
            }
            return result;
        } else if (BaseJsonBean.class.isAssignableFrom(type)) {
            JSONObject obj = raw instanceof JSONObject ? (JSONObject) raw : new JSONObject(raw.toString());
            return createAnobject(obj, (Class<? extends BaseJsonBean>) type);
        }
        // Any other type gets the raw org.json value, for example a JSONObject for a field typed
        // Object.
        return raw;
    }
}
