package com.teltario.wifihdd.Utilities;

/**
 * Represents an interface that holds a disposable object.
 */
public interface IDisposable {
    /**
     * Disposes of any internal objects or resources.
     */
    void dispose();
}
