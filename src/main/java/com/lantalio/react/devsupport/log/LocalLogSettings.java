package com.lantalio.react.devsupport.log;

/**
 * The developer's log settings, stored as JSON: the tag filter, printing to logcat and sending
 * to a log server.
 */
public class LocalLogSettings {

    private LogFilter logFilter;
    private boolean canSendLogForServer;
    private boolean canPrintLogForAS;
    private String url;

    public LogFilter getLogFilter() {
        return logFilter;
    }

    public void setLogFilter(LogFilter logFilter) {
        this.logFilter = logFilter;
    }

    public boolean isCanSendLogForServer() {
        return canSendLogForServer;
    }

    public void setCanSendLogForServer(boolean canSendLogForServer) {
        this.canSendLogForServer = canSendLogForServer;
    }

    public boolean isCanPrintLogForAS() {
        return canPrintLogForAS;
    }

    public void setCanPrintLogForAS(boolean canPrintLogForAS) {
        this.canPrintLogForAS = canPrintLogForAS;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
