/*
 * Base of every request: b holds the typed payload and c holds the common parameters.
 */
package com.lantalio.qavpm.model.request;

import com.lantalio.qavpm.VisualizationStarter;
import com.lantalio.qavpm.core.QAVRuntime;

import java.io.Serializable;

public class BaseRequest<T extends Serializable> implements Serializable {
    private static final long serialVersionUID = 2767997584674402144L;
    public T b;
    public final CParam c;

    /**
     * c is built once, from the runtime's login id and token and the configured pid, cid and vid.
     * A request built before those are set carries whatever the calls return at that moment.
     */
    public BaseRequest() {
        this.c = new CParam(QAVRuntime.getInstance().getRtxId(), QAVRuntime.getInstance().getToken(), VisualizationStarter.getConfiguration().pid(), VisualizationStarter.getConfiguration().cid(), VisualizationStarter.getConfiguration().vid());
    }
}
