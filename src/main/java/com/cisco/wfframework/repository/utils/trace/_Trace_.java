package com.cisco.wfframework.repository.utils.trace;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

/**
* This class provides trace information for the framework.
*
*/
public class _Trace_ {
    private static boolean printEnabled = true;
    private static PrintStream ptStr = System.out;
    private static TraceOutput tOut = null;

    // printEnabled controls echoing to ptStr; when tOut is set, it decides
    // which trace levels are enabled and receives the messages as well.
    static {
        printEnabled= false;
    }

    public _Trace_() {
    }

    /**
    * <-- Start Documentation ------------------------------------------------
    *
    * Method    : println
    *
    * Modifiers : public static final
    *
    * Return    : void
    *
    * Throws    : Nothing
    *
    * Arguments :
    *
    *     String text - The message text to be traced out, preceded by the date
    *
    * Description :
    *
    *     Denotes a debug messages that outputs a message preceded by the 
    *     thread info
    *
    * --> End Documentation --------------------------------------------------
    */
    public static final void println(String text) {
        if (isEnabled()) {
            String output = prependThreadInfo(text);
            printStreamPrint(output);
            if (tOut != null)
                tOut.debugMessage(output);
        }
    }

    /**
    * <-- Start Documentation ------------------------------------------------
    *
    * Method    : println
    *
    * Modifiers : public static final
    *
    * Return    : void
    *
    * Throws    : Nothing
    *
    * Arguments :
    *
    *     final Exception excpt - A throwable object that has occurred and 
    *     is to be traced out
    *
    * Description :
    *
    *     Traces out a message that is associated with a java.lang.Exception
    *
    * --> End Documentation --------------------------------------------------
    */
    public static final void println(Exception excpt) {
        printStreamPrint(excpt);
        if (tOut != null)
            tOut.debugMessage(excpt);
    }

    /**
    * <-- Start Documentation ------------------------------------------------
    *
    * Method    : error
    *
    * Modifiers : public static final
    *
    * Return    : void
    *
    * Throws    : Nothing
    *
    * Arguments :
    *
    *     String text - The error text to print
    *
    * Description :
    *
    *     Traces out an error message text. Unlike println(), this does not 
    *     prefix the thread info and is not gated by isEnabled().
    *
    * --> End Documentation --------------------------------------------------
    */
    public static final void error(String text) {
        printStreamPrint(text);
        if (tOut != null)
            tOut.errorMessage(text);
    }

    // Traces out an error message text together with the given throwable
    public static final void error(String text, Throwable th) {
        printStreamPrint(text);
        if (tOut != null)
            tOut.errorMessage(text, new Object[]{th});
    }

    /**
    * <-- Start Documentation ------------------------------------------------
    *
    * Method    : error
    *
    * Modifiers : public static final
    *
    * Return    : void
    *
    * Throws    : Nothing
    *
    * Arguments :
    *
    *     String text - The error message to write
    *
    *     Object [] obj - An object containing more information about the error
    *
    * Description :
    *
    *     Traces out an error message text. Unlike println(), this does not 
    *     prefix the thread info and is not gated by isEnabled().
    *
    * --> End Documentation --------------------------------------------------
    */
    public static final void error(String text, Object[] obj) {
        printStreamPrint(text);
        if (tOut != null)
            tOut.errorMessage(text, obj);
    }

    /**
    * <-- Start Documentation ------------------------------------------------
    *
    * Method    : lFpo
    *
    * Modifiers : public static final
    *
    * Return    : void
    *
    * Throws    : Nothing
    *
    * Arguments :
    *
    *     String text - The debug text to write
    *
    * Description :
    *
    *     Writes out a debug message, using the xdebug1Message() method of 
    *     the TraceOutput class
    *
    * --> End Documentation --------------------------------------------------
    */
    public static final void lFpo(String text) {
        if (isFpoTracingEnabled()) {
            String output = prependThreadInfo(text);
            printStreamPrint(output);
            if (tOut != null)
                tOut.xdebug1Message(output);
        }
    }

    public static final void lFpo(Hashtable ht) {
        if (isFpoTracingEnabled() && ht != null) {
            Enumeration keyEnum = ht.keys();
            while (keyEnum.hasMoreElements()) {
                Object key = keyEnum.nextElement();
                StringBuffer msg = new StringBuffer(key.toString());
                msg.append("->");
                msg.append(ht.get(key));
                lFpo(msg.toString());
            }
        }
    }

    public static final void lFpo(DirContext ctx) {
        if (isFpoTracingEnabled() && ctx != null) {
            StringBuffer msg = new StringBuffer("DirContext: ");
            msg.append(ctx.toString());
            lFpo(msg.toString());
        }
    }

    public static final void lFpo(Name name) {
        if (isFpoTracingEnabled() && name != null) {
            StringBuffer msg = new StringBuffer("Name: ");
            msg.append(name.toString());
            lFpo(msg.toString());
        }
    }

    public static final void lFpo(Attributes attrs) {
        if (isFpoTracingEnabled() && attrs != null) {
            Enumeration e = attrs.getAll();
            lFpo("Attributes: ");
            while (e.hasMoreElements()) {
                Attribute a = (Attribute) e.nextElement();
                lFpo(a.getID().toString());
                int valSize = a.size();
                for (int i = 0; i < valSize; i++) {
                    try {
                        lFpo(a.get(i).toString());
                    } catch (NamingException ne) {
                        lFpo("Could not get value # " + i);
                    }
                }
            }
        }
    }

    public static final void lFpo(String[] strs, String name) {
        if (isFpoTracingEnabled() && strs != null) {
            lFpo(name + ": ");
            int l = strs.length;
            for (int i = 0; i < l; i++) {
                lFpo(strs[i]);
            }
        }
    }

    public static final void lFpo(Object[] objs, String name) {
        if (isFpoTracingEnabled() && objs != null) {
            lFpo(name + ": ");
            int l = objs.length;
            for (int i = 0; i < l; i++) {
                lFpo(objs[i].toString());
            }
        }
    }

    public static final void lFpo(SearchControls cons) {
        if (isFpoTracingEnabled() && cons != null) {
            lFpo("Search Controls: ");
            lFpo(cons.toString());
        }
    }

    public static final void lFpo(ModificationItem[] mis) {
        if (isFpoTracingEnabled() && mis != null) {
            lFpo("Modification Items: ");
            int l = mis.length;
            for (int i = 0; i < l; i++) {
                lFpo(mis[i].toString());
            }
        }
    }

    public static final void lFpo(int i, String name) {
        if (isFpoTracingEnabled() && name != null) {
            lFpo(name + ": " + i);
        }
    }

    public static final void lFpo(NamingEnumeration ne) {
        if (isFpoTracingEnabled() && ne != null) {
            lFpo(ne.toString());
        }
    }

    public static final void lFpo(Context c) {
        if (isFpoTracingEnabled() && c != null) {
            lFpo(c.toString());
        }
    }

    /**
    * <-- Start Documentation ------------------------------------------------
    *
    * Method    : lSock
    *
    * Modifiers : public static final
    *
    * Return    : void
    *
    * Throws    : Nothing
    *
    * Arguments :
    *
    *     String text - The debugging information about the socket layer
    *
    * Description :
    *
    *     Writes out a debugging message about the socket I/O
    *
    * --> End Documentation --------------------------------------------------
    */
    public static final void lSock(String text) {
        if (isSocketTracingEnabled()) {
            String output = prependThreadInfo(text);
            printStreamPrint(output);
            if (tOut != null)
                tOut.xdebug3Message(output);
        }
    }

    /**
    * <-- Start Documentation ------------------------------------------------
    *
    * Method    : lStac
    *
    * Modifiers : public static final
    *
    * Return    : void
    *
    * Throws    : Nothing
    *
    * Arguments :
    *
    *     String text - The stack information to write
    *
    * Description :
    *
    *     Writes out a stack message
    *
    * --> End Documentation --------------------------------------------------
    */
    public static final void lStac(String text) {
        if (isStackTracingEnabled()) {
            String output = prependThreadInfo(text);
            printStreamPrint(output);
            if (tOut != null)
                tOut.xdebug5Message(output);
        }
    }

    /**
    * <-- Start Documentation ------------------------------------------------
    *
    * Method    : lStac
    *
    * Modifiers : public static final
    *
    * Return    : void
    *
    * Throws    : Nothing
    *
    * Arguments : None
    *
    * Description :
    *
    *     Generates a throwable and calls the other lStac() method to trace out 
    *     it's stack trace.
    *
    * --> End Documentation --------------------------------------------------
    */
    public static final void lStac() {
        if (isStackTracingEnabled()) {
            Throwable th = new Throwable("Informational Only - Not an error");
            StringWriter sw = new StringWriter();
            th.printStackTrace(new PrintWriter(sw));
            lStac(sw.toString());
        }
    }

    /**
    * <-- Start Documentation ------------------------------------------------
    *
    * Method    : setDebugOutput
    *
    * Modifiers : public static final
    *
    * Return    : void
    *
    * Throws    : Nothing
    *
    * Arguments :
    *
    *     TraceOutput to - The message writer that will be used to output 
    *     messages
    *
    * Description :
    *
    *     Sets the messages writer for the class and writes a message using the 
    *     messages writer
    *
    * --> End Documentation --------------------------------------------------
    */
    public static final void setDebugOutput(TraceOutput to) {
        tOut = to;
        to.debugMessage("Hello from com.cisco.wfframework.repository.*");
    }

    // Test whether debug is enabled
    public static final boolean isEnabled() {
        return (tOut != null) ? tOut.isDebugEnabled() : printEnabled;
    }

    // Test whether socket tracing is enabled
    public static final boolean isSocketTracingEnabled() {
        return (tOut != null) ? tOut.isXdebug3Enabled() : printEnabled;
    }

    // Test whether fpo tracing is enabled
    public static final boolean isFpoTracingEnabled() {
        return (tOut != null) ? tOut.isXdebug1Enabled() : printEnabled;
    }

    // Test whether stack tracing is enabled
    public static final boolean isStackTracingEnabled() {
        return (tOut != null) ? tOut.isXdebug5Enabled() : printEnabled;
    }

    private static void printStreamPrint(String text) {
        if (printEnabled)
            ptStr.println(new Date() + " " + text);
    }

    private static void printStreamPrint(Exception e) {
        if (printEnabled)
            ptStr.println(new Date() + " " + e);
    }

    public static PrintStream getBerTraceOutput() {
        PrintStream retVal = null;
        if (tOut != null 
                && tOut.isXdebug4Enabled()) {
            retVal = tOut.getXdebug4Stream();
        }
        return retVal;
    }
    
    private static String prependThreadInfo(String text) {
        String thText = Thread.currentThread().toString();
        StringBuffer sb = new StringBuffer();
        if (thText.startsWith("Thread[")) {
            sb.append(thText.substring(6));
        } else {
            sb.append(thText);
        }
        sb.append(" ").append(text);
        return sb.toString();
    }
}
