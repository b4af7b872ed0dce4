package com.lantalio.react.modules.cameraroll.entity;

/**
 * An album: its bucket id, name, photo count and the URI of its cover.
 */
public class QPhotoGroup {

    private final String id;
    private final String name;
    private final int count;
    private final String coverUri;

    public QPhotoGroup(String id, String name, int count, String coverUri) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.coverUri = coverUri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getCoverUri() {
        return coverUri;
    }
}
