/*
 * Reply carrying an array of section names, the same form as the model BindInfo's sections field
 * that indexOfSetions searches.
 */
package com.lantalio.qavpm.model.response;

import java.io.Serializable;

public class QueryBindSectionResponse extends BaseResponse<QueryBindSectionResponse.BindSectionData> {
    private static final long serialVersionUID = 7726184359682810681L;

    public static class BindSectionData implements Serializable {
        private static final long serialVersionUID = 9144498668099110018L;
        public String[] sections;
    }
}
