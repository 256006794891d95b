/*
 * Declares one method, onFinished, which takes no arguments and returns nothing, so an implementer
 * can be told that something has finished.
 */
package com.miritor.vangoghpaintingcoloring;

public interface Callback {
    void onFinished();
}
