/*
 * Stand-in for the Chaquopy runtime's PyObject (com.chaquo.python), which no registry this build
 * reaches serves: a Python object held by the python3 process that the Python stand-in runs.
 */
package com.chaquo.python;

import org.json.JSONArray;
import org.json.JSONObject;

public class PyObject {

    private final Python python;
    final int id;

    PyObject(Python python, int id) {
        this.python = python;
        this.id = id;
    }

    /** Calls the attribute with the arguments; a None result is null. */
    public PyObject callAttr(String key, Object... args) {
        JSONObject request = new JSONObject();
        Python.put(request, "op", "call");
        Python.put(request, "id", id);
        Python.put(request, "name", key);
        JSONArray list = new JSONArray();
        for (Object arg : args) {
            list.put(Python.toJson(arg));
        }
        Python.put(request, "args", list);
        return (PyObject) python.call(request, false);
    }

    /** The attribute, or null if there is none. */
    public PyObject get(String key) {
        JSONObject request = new JSONObject();
        Python.put(request, "op", "get");
        Python.put(request, "id", id);
        Python.put(request, "name", key);
        return (PyObject) python.call(request, false);
    }

    /** Python's str() of the object. */
    @Override
    public String toString() {
        JSONObject request = new JSONObject();
        Python.put(request, "op", "str");
        Python.put(request, "id", id);
        return (String) python.call(request, true);
    }
}
