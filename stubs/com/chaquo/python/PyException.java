/*
 * Stand-in for the Chaquopy runtime's PyException (com.chaquo.python), which no registry this
 * build reaches serves: a Python exception raised into Java, its message the Python error line
 * (for example "ModuleNotFoundError: No module named 'speedtest'").
 */
package com.chaquo.python;

public class PyException extends RuntimeException {

    public PyException(String message) {
        super(message);
    }
}
