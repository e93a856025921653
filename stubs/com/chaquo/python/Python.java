/*
 * Stand-in for the Chaquopy runtime's Python (com.chaquo.python), which no registry this build
 * reaches serves. Chaquopy runs CPython inside the app; the stand-in runs the machine's python3
 * as a child process and passes each call to it (one JSON line each way), so the modules that
 * python3 can import work as they would under Chaquopy, and an import that fails raises the same
 * PyException ("ModuleNotFoundError: No module named ..."). Where python3 cannot be started (a
 * device has none), every import fails that way.
 */
package com.chaquo.python;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;

public class Python {

    /** What Python.start is given: where the interpreter runs. */
    public static abstract class Platform {
    }

    /*
     * The python3 side: keeps each object it hands out under a number and answers "import",
     * "call", "get" and "str" requests; the modules' own prints go to stderr. It also finds the
     * modules of Debian's python3 packages (/usr/lib/python3/dist-packages, which another python3
     * on the PATH lacks), and, given the JVM's hosts file (jdk.net.hosts.file), resolves host
     * names from it only, as the JVM does, so the modules reach the same stand-ins.
     */
    private static final String BRIDGE = String.join("\n",
            "import sys, json, importlib, traceback, socket, ipaddress",
            "sys.path.append('/usr/lib/python3/dist-packages')",
            "if len(sys.argv) > 1:",
            "    hosts = {}",
            "    for line in open(sys.argv[1]):",
            "        f = line.split('#')[0].split()",
            "        hosts.update((name.lower(), f[0]) for name in f[1:])",
            "    resolve = socket.getaddrinfo",
            "    def getaddrinfo(host, *args, **kwargs):",
            "        name = host.decode() if isinstance(host, bytes) else host",
            "        try:",
            "            ipaddress.ip_address(name)",
            "        except ValueError:",
            "            if name.lower() not in hosts:",
            "                raise socket.gaierror(socket.EAI_NONAME, name + ' is not in ' + sys.argv[1])",
            "            name = hosts[name.lower()]",
            "        return resolve(name, *args, **kwargs)",
            "    socket.getaddrinfo = getaddrinfo",
            "out = sys.stdout",
            "sys.stdout = sys.stderr",
            "objs = {}",
            "def ref(o):",
            "    if o is None:",
            "        return None",
            "    objs[len(objs) + 1] = o",
            "    return len(objs)",
            "def arg(a):",
            "    if isinstance(a, dict) and 'ref' in a:",
            "        return objs[a['ref']]",
            "    return a",
            "for line in sys.stdin:",
            "    req = json.loads(line)",
            "    try:",
            "        op = req['op']",
            "        if op == 'import':",
            "            r = ref(importlib.import_module(req['name']))",
            "        elif op == 'call':",
            "            r = ref(getattr(objs[req['id']], req['name'])(*[arg(a) for a in req['args']]))",
            "        elif op == 'get':",
            "            r = ref(getattr(objs[req['id']], req['name'], None))",
            "        else:",
            "            r = str(objs[req['id']])",
            "        res = {'ok': True, 'value': r}",
            "    except BaseException as e:",
            "        res = {'ok': False, 'error': ''.join(traceback.format_exception_only(type(e), e)).strip()}",
            "    out.write(json.dumps(res) + '\\n')",
            "    out.flush()",
            "");

    private static Python instance;

    private Process process;
    private Writer toPython;
    private BufferedReader fromPython;
    private String startError;

    private Python() {
        try {
            String hosts = System.getProperty("jdk.net.hosts.file");
            process = (hosts == null ? new ProcessBuilder("python3", "-u", "-c", BRIDGE)
                    : new ProcessBuilder("python3", "-u", "-c", BRIDGE, hosts)).start();
            toPython = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
            fromPython = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            final BufferedReader errors = new BufferedReader(new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8));
            Thread errorLog = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String line;
                        while ((line = errors.readLine()) != null) {
                            Log.w("python.stderr", line);
                        }
                    } catch (IOException ignored) {
                    }
                }
            }, "python-stderr");
            errorLog.setDaemon(true);
            errorLog.start();
        } catch (IOException e) {
            startError = "python3 could not be started: " + e.getMessage();
        }
    }

    public static synchronized boolean isStarted() {
        return instance != null;
    }

    /** May be called once per process, as in Chaquopy. */
    public static synchronized void start(Platform platform) {
        if (instance != null) {
            throw new IllegalStateException("Python already started");
        }
        instance = new Python();
    }

    public static synchronized Python getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Python is not started");
        }
        return instance;
    }

    public PyObject getModule(String name) {
        if (startError != null) {
            throw new PyException("ModuleNotFoundError: No module named '" + name + "' (" + startError + ")");
        }
        JSONObject request = new JSONObject();
        put(request, "op", "import");
        put(request, "name", name);
        return (PyObject) call(request, false);
    }

    /** Sends one request and waits for its answer: a PyObject (null for None), or a string. */
    synchronized Object call(JSONObject request, boolean wantString) {
        try {
            toPython.write(request.toString() + "\n");
            toPython.flush();
            String line = fromPython.readLine();
            if (line == null) {
                throw new PyException("python3 exited");
            }
            JSONObject answer = new JSONObject(line);
            if (!answer.getBoolean("ok")) {
                throw new PyException(answer.getString("error"));
            }
            if (answer.isNull("value")) {
                return null;
            }
            return wantString ? answer.getString("value") : new PyObject(this, answer.getInt("value"));
        } catch (IOException | JSONException e) {
            throw new PyException("python3 bridge failed: " + e);
        }
    }

    /** A Java argument as the python3 side reads it: PyObjects by number, arrays as lists. */
    static Object toJson(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof PyObject) {
            JSONObject ref = new JSONObject();
            put(ref, "ref", ((PyObject) value).id);
            return ref;
        }
        if (value.getClass().isArray()) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.put(toJson(Array.get(value, i)));
            }
            return list;
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return String.valueOf(value);
    }

    static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new PyException("python3 bridge failed: " + e);
        }
    }
}
