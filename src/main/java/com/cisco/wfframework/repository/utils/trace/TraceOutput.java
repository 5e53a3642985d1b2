/*
 * Defines a trace sink that _Trace_ asks which levels are enabled before sending it
 * thread-prefixed messages; _Trace_ checks levels 1, 3 and 5 before calling xdebug1Message,
 * xdebug3Message and xdebug5Message, for lFpo, lSock and lStac respectively.
 */
package com.cisco.wfframework.repository.utils.trace;

import java.io.PrintStream;

public interface TraceOutput {
    public boolean isDebugEnabled();

    public boolean isXdebug1Enabled();

    public boolean isXdebug2Enabled();

    public boolean isXdebug3Enabled();

    public boolean isXdebug4Enabled();

    public boolean isXdebug5Enabled();

    public void debugMessage(String message);

    public void debugMessage(Throwable throwable);

    public void errorMessage(String message);

    public void errorMessage(String message, Object[] info);

    public void xdebug1Message(String message);

    public void xdebug2Message(String message);

    public void xdebug3Message(String message);

    public void xdebug4Message(String message);

    public void xdebug5Message(String message);
    
    /**
     * _Trace_ calls this only after isXdebug4Enabled returns true, and returns null otherwise.
     */
    public PrintStream getXdebug4Stream();
}
