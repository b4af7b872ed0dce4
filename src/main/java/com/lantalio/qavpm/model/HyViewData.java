package com.lantalio.qavpm.model;

import java.util.List;

/**
 * Node of a tree of views; children are held in hyViewDatas.
 */
public class HyViewData {
    public String id;
    public String xpath;
    public  String[] texts;
    public  String  index;
    /**
     * Always starts as four zeros; neither constructor sets it.
     */
    public  int[]  layout=new int[4];

    public List<HyViewData> hyViewDatas;

    public HyViewData(String oid, String oxpath, String[] otexts, String oindex) {
        this.id=oid;
        this.xpath=oxpath;
        this.texts=otexts;
        this.index=oindex;
    }
    public HyViewData() {

    }
}
