/*
 * Holds one request's result, either a JSON object or a bitmap with an optional tag and thumbnail
 * flag, and maps JSON to and from plain objects by reflection. parseJSON asks the entity class for
 * the key of its array. deserializeArray then builds one instance per object element through
 * deserializeObjectWithFields, which sets only the fields whose names match JSON keys.
 * getAllFields supplies the fields of a class and all its superclasses for both directions, and
 * parseObjectToJSONClass writes fields back, passing arrays to generateJSONArray.
 */
package com.sydaro.connect;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;

import com.sydaro.dto.AbstractEntity;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response {

    /**
     * Name of a static, no-argument method that each entity class must have; parseJSON calls it
     * with a null receiver.
     */
    private static final String methodName = "getJsonFieldName";

    private boolean isResultAThumb;
    private Bitmap bitmap;
    private JSONObject jsonResult;
    private Object tag;

    public Response(JSONObject jsonResult) {
        this.jsonResult = jsonResult;
    }

    /**
     * Returns null, not an empty list, when there is no JSON result, when clazz is not an
     * AbstractEntity, or when the lookup, the call or the array read fails; each failure is only
     * logged.
     */
    public List<AbstractEntity> parseJSON(Class<?> clazz) {
        List<AbstractEntity> list = null;

        try {
            if (getJsonResult() != null && AbstractEntity.class.isAssignableFrom(clazz)) {
                Method method = clazz.getMethod(methodName);
                String jsonFieldName = (String) method.invoke(null);
                // getJSONArray throws JSONException if the key is missing or does not hold an
                // array, so such a result gives null.
                JSONArray jsonArray = getJsonResult().getJSONArray(jsonFieldName);
                list = deserializeArray(clazz, jsonArray);
            }
        } catch (NoSuchMethodException e) {
            Log.e("Response", "There is no getJsonFieldName in given class");
        } catch (JSONException e) {
            Log.e("JSONParse", "json is not well-formed");
        } catch (IllegalAccessException e) {
            Log.e("JSONParse", e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e("JSONParse", e.getMessage());
        }
        return list;
    }

    /**
     * Entities keep the array's order because the map is a LinkedHashMap; the lists of field names
     * are dropped.
     */
    public static List<AbstractEntity> deserializeArray(Class<?> clazz, JSONArray jArray) {
        List<AbstractEntity> collection = new ArrayList<AbstractEntity>();
        Map<AbstractEntity, List<String>> map = deserializeArrayWithFields(clazz, jArray);
        for (Map.Entry<AbstractEntity, List<String>> entry : map.entrySet()) {
            collection.add(entry.getKey());
        }
        return collection;
    }

    /**
     * Maps each entity built from an object element to the names of the fields set on it, and
     * gathers the fields once for all elements. Entities are map keys, so any two that
     * AbstractEntity's equals treats as equal leave a single entry.
     */
    public static Map<AbstractEntity, List<String>> deserializeArrayWithFields(Class<?> clazz, JSONArray jArray) {
        List<Field> allFields = new ArrayList<Field>();

        getAllFields(allFields, clazz);

        Map<AbstractEntity, List<String>> map = new LinkedHashMap<AbstractEntity, List<String>>();
        try {
            int length = jArray.length();
            for (int i = 0; i < length; i++) {
                // An element that is not an object gives no entity; the rest are still read.
                if (!(jArray.get(i) instanceof JSONObject)) {
                    continue;
                }
                JSONObject jo = jArray.getJSONObject(i);
                Pair<Object, List<String>> tmpPair = deserializeObjectWithFields(clazz, jo, allFields);

                // clazz must extend AbstractEntity and be instantiable; otherwise the pair holds a
                // bare Object and this cast throws ClassCastException, which is not caught here.
                AbstractEntity thisEntity = (AbstractEntity) tmpPair.first;

                map.put(thisEntity, tmpPair.second);
            }
        } catch (JSONException e) {
            Log.e("JSONParse", "json is not well-formed");
        }
        return map;
    }

    /**
     * Returns a plain Object when clazz cannot be instantiated.
     */
    public static Object deserializeObject(Class<?> clazz, JSONObject json) {
        List<Field> allFields = new ArrayList<Field>();

        getAllFields(allFields, clazz);

        Pair<Object, List<String>> pair = deserializeObjectWithFields(clazz, json, allFields);

        return pair.first;
    }

    /**
     * Creates clazz through its no-argument constructor, then converts numbers by field type,
     * gives a List field a shallow list of raw array elements, and gives other fields the raw JSON
     * value. On a caught failure the pair keeps the initial bare Object and an empty list, so
     * fields already set are lost.
     */
    private static Pair<Object, List<String>> deserializeObjectWithFields(Class<?> clazz, JSONObject json, List<Field> allFields) {
        Object obj = new Object();
        Pair<Object, List<String>> retPair = new Pair<Object, List<String>>(obj, new ArrayList<String>());
        try {
            obj = clazz.newInstance();
            Field[] fieldsArray = new Field[allFields.size()];
            fieldsArray = allFields.toArray(fieldsArray);
            List<String> deserializedFieldNames = new ArrayList<String>();
            for (Field field : fieldsArray) { // iterate fields
                // Example: with json {"count": 3, "name": null}, an int field count gets 3, and a
                // field name is skipped and keeps its default.
                if (!Modifier.isStatic(field.getModifiers()) && json.has(field.getName()) && !json.isNull(field.getName())) {
                    field.setAccessible(true);
                    Type fieldType = field.getType();
                    if (fieldType.equals(Integer.class) || fieldType.equals(int.class)) {
                        field.set(obj, json.getInt(field.getName()));
                    } else if (fieldType.equals(Long.class) || fieldType.equals(long.class)) {
                        field.set(obj, json.getLong(field.getName()));
                    } else if (fieldType.equals(Double.class) || fieldType.equals(double.class)) {
                        field.set(obj, json.getDouble(field.getName()));
                    } else if (fieldType.equals(Float.class) || fieldType.equals(float.class)) {
                        // The value is read as a double and narrowed, so precision beyond float is
                        // lost.
                        field.set(obj, (float) json.getDouble(field.getName()));
                    } else if (fieldType.equals(String.class)) {
                        // toString lets a number fill a String field: 42 becomes "42".
                        field.set(obj, json.get(field.getName()).toString());
                    }
                    else if (!field.getType().equals(Collection.class)) {
                        if (field.getType().equals(List.class)) {
                            JSONArray array = json.getJSONArray(field.getName());
                            List<Object> fieldsList = new ArrayList<Object>();
                            for (int i = 0; i < array.length(); i++) {
                                fieldsList.add(array.get(i));
                            }
                            field.set(obj, fieldsList);
                        } else {
                            try {
                                field.set(obj, json.get(field.getName()));
                            } catch (IllegalArgumentException e) {
                                // A value that does not fit its field, such as a nested object, leaves it unset.
                                Log.e("Response", e.getMessage());
                                continue;
                            }
                        }

                    }
                    deserializedFieldNames.add(field.getName());
                }
            }
            retPair = new Pair<Object, List<String>>(obj, deserializedFieldNames);
        } catch (InstantiationException e) {
            Log.e("Response", "Couldn't instantiate instance of " + clazz.toString());
        } catch (JSONException e) {
            Log.e("JSONParse", "json is not well-formed");
        } catch (IllegalAccessException e) {
            Log.e("JSONParse", e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("Response", e.getMessage());
        }
        return retPair;
    }

    /**
     * Writes every non-null field of obj, static and inherited ones included, keyed by name. Types
     * are matched by simple name ignoring case, so a type that matches no branch, such as Integer,
     * List or a nested object, is left out. A failure on one field is printed, and the remaining
     * fields are still written.
     */
    public static JSONObject parseObjectToJSONClass(Object obj) {
        JSONObject js = new JSONObject();

        String fieldType;
        String fieldName;
        Class<?> objClass = obj.getClass();
        List<Field> allFields = new ArrayList<Field>();
        getAllFields(allFields, objClass);
        for (Field field : allFields) {
            try {
                field.setAccessible(true);
                fieldName = field.getName();
                fieldType = field.getType().getSimpleName();
                // get boxes primitive values, so primitive fields are never null and are always
                // written; null reference fields are omitted.
                if (field.get(obj) != null) {
                    if (fieldType.equalsIgnoreCase("boolean")) {
                        js.put(fieldName, field.getBoolean(obj));
                    } else if (fieldType.equalsIgnoreCase("int")) {
                        js.put(fieldName, field.getInt(obj));
                    } else if (fieldType.equalsIgnoreCase("long")) {
                        js.put(fieldName, field.getLong(obj));
                    } else if (fieldType.equalsIgnoreCase("double")) {
                        js.put(fieldName, field.getDouble(obj));
                    } else if (fieldType.equalsIgnoreCase("float")) {
                        js.put(fieldName, field.getFloat(obj));
                    } else if (fieldType.equalsIgnoreCase("string")) {
                        js.put(fieldName, field.get(obj));
                    } else if (fieldType.endsWith("]")) {
                        js.put(fieldName, generateJSONArray(field.get(obj)));
                    }
                }
            } catch (IllegalArgumentException e) {
                System.err.println(e.getMessage());
            } catch (IllegalAccessException e) {
                System.err.println(e.getMessage());
            } catch (JSONException e) {
                System.err.println(e.getMessage());
            }

        }
        return js;
    }

    /**
     * Copies a primitive or object array element by element and converts nested arrays
     * recursively, so a 2x2 int array becomes [[a,b],[c,d]]. Array.getLength throws
     * IllegalArgumentException if fromArray is not an array.
     */
    public static JSONArray generateJSONArray(Object fromArray) throws ArrayIndexOutOfBoundsException, IllegalArgumentException, JSONException {
        JSONArray ar = new JSONArray();

        Object val;
        for (int i = 0; i < Array.getLength(fromArray); i++) {
            if (Array.get(fromArray, i) != null && Array.get(fromArray, i).getClass().isArray()) {
                ar.put(i, generateJSONArray(Array.get(fromArray, i)));
            } else {
                val = Array.get(fromArray, i);
                ar.put(i, val);
            }
        }

        return ar;
    }

    public JSONObject getJsonResult() {
        return jsonResult;
    }

    public void setJsonResult(JSONObject jsonResult) {
        this.jsonResult = jsonResult;
    }

    public Response(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Response(Bitmap bitmap, Object tag, boolean isResultAThumb) {
        this.bitmap = bitmap;
        this.tag = tag;
        this.isResultAThumb = isResultAThumb;
    }

    /**
     * Adds the declared fields of type and then of each superclass up to Object to the caller's
     * list and returns it; subclass fields come first.
     */
    private static List<Field> getAllFields(List<Field> fields, Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            fields.add(field);
        }

        if (type.getSuperclass() != null) {
            fields = getAllFields(fields, type.getSuperclass());
        }

        return fields;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isResultAThumb() {
        return isResultAThumb;
    }
}
