/*
 * A product-specific tweak that applies itself and supplies view-picking settings.
 */
package com.lantalio.qavpm.flavor;

import android.content.Context;

/**
 * 处理产品的小风味，一般部分产品强制的修改
 */
public interface IFlavor {

    void apply(Context context) throws Throwable;

    PickViewAdapter getPickViewAdapter();

}
