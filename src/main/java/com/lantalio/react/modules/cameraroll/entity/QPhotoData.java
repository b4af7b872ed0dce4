/*
 * Holds the fields of one image immutably. QPhotoFromGroupDataConverter reads them through the
 * getters to fill the image map of each edge.
 */
package com.lantalio.react.modules.cameraroll.entity;

/**
 * One photo: its URI, size and whether it is stored on the device.
 */
public class QPhotoData {

    private final String uri;
    private final int height;
    private final int width;
    private final boolean isStored;

    /**
     * Height comes before width in this parameter list, which is easy to swap by mistake.
     */
    public QPhotoData(String uri, int height, int width, boolean isStored) {
        this.uri = uri;
        this.height = height;
        this.width = width;
        this.isStored = isStored;
    }

    public String getUri() {
        return uri;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean getIsStored() {
        return isStored;
    }
}
