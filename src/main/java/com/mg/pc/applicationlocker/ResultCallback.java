/*
 * A single-method callback that hands an integer status back to its caller.
 */
package com.mg.pc.applicationlocker;

public interface ResultCallback {

    void onResult(int status);
}
