/*
 * Request whose payload is an array of QueryBindKey, so several bindings can be queried in one
 * call.
 */
package com.lantalio.qavpm.model.request;

import com.lantalio.qavpm.model.QueryBindKey;

import java.io.Serializable;

public class QueryBindInfoRequest extends BaseRequest<QueryBindInfoRequest.BindInfoData> {
    private static final long serialVersionUID = -7069251627697852015L;
    public static class BindInfoData implements Serializable {
        private static final long serialVersionUID = 5210564909204186065L;
        public QueryBindKey[] keys;
    }
}
