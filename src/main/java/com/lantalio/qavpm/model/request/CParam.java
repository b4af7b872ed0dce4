/*
 * Common parameters attached to each request, filled in by BaseRequest's constructor; the fields
 * stay public and can be changed afterwards.
 */
package com.lantalio.qavpm.model.request;

import java.io.Serializable;

public class CParam implements Serializable {
    private static final long serialVersionUID = 7299972496156657949L;
    public String loginId;
    public String token;
    public String pid;
    public String cid;
    public String vid;

    public CParam(String loginId, String token, String pid, String cid, String vid) {
        this.loginId = loginId;
        this.token = token;
        this.pid = pid;
        this.cid = cid;
        this.vid = vid;
    }
}
