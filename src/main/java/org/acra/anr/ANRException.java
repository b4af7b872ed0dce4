/*
 * Carries ANR report details: a fixed message, with the activity manager's text in ANRInfo.
 */
package org.acra.anr;

public class ANRException extends RuntimeException {
    public int      monitorMode;
    public String   tracesFilePath  = "";
    public String   mainThreadInfo;
    public String   ANRInfo         = "";

    ANRException(String msg) {
        super("ANRException");
        ANRInfo = msg;
    }
}
