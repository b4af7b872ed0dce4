package com.lantalio.react.modules.cameraroll.enums;

/**
 * Asset kinds of CameraRoll queries, by their JS names.
 */
public enum AssetTypeOptions {
    ALL("All"), VIDEOS("Videos"), PHOTOS("Photos");

    private final String name;

    AssetTypeOptions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
