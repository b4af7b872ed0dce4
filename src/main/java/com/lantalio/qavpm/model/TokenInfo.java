/*
 * Serializable token record holding the user and a nested token whose creation and expiry times
 * are kept as unparsed strings.
 */
package com.lantalio.qavpm.model;

import java.io.Serializable;

public class TokenInfo implements Serializable {
    private static final long serialVersionUID = -9104672238639859307L;
    public Token token;
    public String user;

    public static class Token implements Serializable {
        private static final long serialVersionUID = 8127178607651009565L;
        public String create_time;
        public String expire_time;
    }
}
