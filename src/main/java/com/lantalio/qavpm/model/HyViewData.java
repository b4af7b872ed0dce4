/*
 * Plain holder for a view's id, xpath, texts and index, with a four-int layout array created up
 * front and an optional list of child entries for nesting.
 */
package com.lantalio.qavpm.model;

import java.util.List;

public class HyViewData {
    public String id;
    public String xpath;
    public  String[] texts;
    public  String  index;
    public  int[]  layout=new int[4];

    public List<HyViewData> hyViewDatas;

    public HyViewData(String id, String xpath, String[] texts, String index) {
        this.id=id;
        this.xpath=xpath;
        this.texts=texts;
        this.index=index;
    }
    public HyViewData() {

    }
}
