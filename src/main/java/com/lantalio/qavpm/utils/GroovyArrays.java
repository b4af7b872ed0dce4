package com.lantalio.qavpm.utils;

/** This package's name for the SDK's {@link com.lantalio.qav.utils.GroovyArrays}. */
public class GroovyArrays extends com.lantalio.qav.utils.GroovyArrays {

    private GroovyArrays() {
    }
}
