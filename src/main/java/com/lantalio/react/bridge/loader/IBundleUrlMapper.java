package com.lantalio.react.bridge.loader;

import com.lantalio.react.devsupport.HybridIdConfigure;

/**
 * Lets the host replace the URL a bundle is loaded from.
 */
public interface IBundleUrlMapper {

    String mapDevBundleUrl(HybridIdConfigure hybridIdConf);

    String mapBetaBizBundleUrl(HybridIdConfigure hybridIdConf);

    String mapReleaseBizBundleUrl(HybridIdConfigure hybridIdConf);
}
