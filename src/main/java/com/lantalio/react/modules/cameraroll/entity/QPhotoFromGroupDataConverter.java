/*
 * Turns a list of edges and one page-info record into the nested bridge map of a CameraRoll page.
 * Callers build Edge, Node, Location and PageInfo objects and call converData once. Each Edge is
 * copied in list order into the edges array, and the PageInfo becomes page_info. A node's location
 * is optional, and its altitude, heading and speed are written only when non-null, so JS sees
 * missing keys rather than nulls.
 */
package com.lantalio.react.modules.cameraroll.entity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

/**
 * Builds the CameraRoll page {edges:[{node:{type, group_name, image, timestamp, location}}],
 * page_info:{has_next_page, start_cursor, end_cursor}}.
 */
public class QPhotoFromGroupDataConverter {

    /**
     * An empty list gives an empty edges array but still a page_info map. A null edges list, null
     * pageInfo or null node image throws NullPointerException.
     */
    public static WritableMap converData(List<Edge> edges, PageInfo pageInfo) {
        WritableArray array = Arguments.createArray();
        for (Edge edge : edges) {
            Node node = edge.node;
            WritableMap image = Arguments.createMap();
            image.putString("uri", node.image.getUri());
            image.putInt("height", node.image.getHeight());
            image.putInt("width", node.image.getWidth());
            image.putBoolean("isStored", node.image.getIsStored());
            WritableMap nodeMap = Arguments.createMap();
            nodeMap.putString("type", node.type);
            nodeMap.putString("group_name", node.groupName);
            nodeMap.putMap("image", image);
            // The timestamp goes out as a JS number, with no change to its unit.
            nodeMap.putDouble("timestamp", node.timestamp);
            // A node without a location gets no location key at all, not a null one.
            if (node.location != null) {
                WritableMap location = Arguments.createMap();
                location.putDouble("latitude", node.location.latitude);
                location.putDouble("longitude", node.location.longitude);
                putOptional(location, "altitude", node.location.altitude);
                putOptional(location, "heading", node.location.heading);
                putOptional(location, "speed", node.location.speed);
                nodeMap.putMap("location", location);
            }
            WritableMap edgeMap = Arguments.createMap();
            edgeMap.putMap("node", nodeMap);
            array.pushMap(edgeMap);
        }
        WritableMap info = Arguments.createMap();
        info.putBoolean("has_next_page", pageInfo.hasNextPage);
        info.putString("start_cursor", pageInfo.startCursor);
        info.putString("end_cursor", pageInfo.endCursor);
        WritableMap result = Arguments.createMap();
        result.putArray("edges", array);
        result.putMap("page_info", info);
        return result;
    }

    /**
     * Null values are skipped entirely. For example, a Location with altitude 12.5 and a null
     * heading and speed yields {latitude, longitude, altitude: 12.5}, with no heading or speed
     * key.
     */
    private static void putOptional(WritableMap map, String key, Double value) {
        if (value != null) {
            map.putDouble(key, value);
        }
    }

    /**
     * Wraps a node so that each array entry has the {node: ...} shape. The fields are
     * package-private and read only by converData.
     */
    public static class Edge {
        final Node node;

        public Edge(Node node) {
            this.node = node;
        }
    }

    public static class Node {
        final String type;
        final String groupName;
        final QPhotoData image;
        final double timestamp;
        final Location location;

        public Node(String type, String groupName, QPhotoData image, double timestamp, Location location) {
            this.type = type;
            this.groupName = groupName;
            this.image = image;
            this.timestamp = timestamp;
            this.location = location;
        }
    }

    public static class Location {
        final double latitude;
        final double longitude;
        /**
         * These are boxed Doubles so that an unknown value can be null and then be left out of the
         * map.
         */
        final Double altitude;
        final Double heading;
        final Double speed;

        public Location(double latitude, double longitude, Double altitude, Double heading, Double speed) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
            this.heading = heading;
            this.speed = speed;
        }
    }

    /**
     * hasNextPage and both cursors are copied unchanged into page_info.
     */
    public static class PageInfo {
        final boolean hasNextPage;
        final String startCursor;
        final String endCursor;

        public PageInfo(boolean hasNextPage, String startCursor, String endCursor) {
            this.hasNextPage = hasNextPage;
            this.startCursor = startCursor;
            this.endCursor = endCursor;
        }
    }
}
