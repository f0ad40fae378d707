/*
 * Stand-in for SnappyDB's SnappydbException (com.snappydb): thrown for a key that is not there,
 * once the database is closed, or when its file can't be read or written.
 */
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }
}
