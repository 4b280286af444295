/*
 * A stand-in for the Apptimize SDK's ApptimizeTest, not the real library: a code-block test whose
 * baseline the Apptimize stand-in runs.
 */
package com.apptimize;

public abstract class ApptimizeTest {
    public abstract void baseline();
}
