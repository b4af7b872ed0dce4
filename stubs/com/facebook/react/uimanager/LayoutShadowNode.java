// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.uimanager;

/**
 * A shadow node that takes the layout props (width, flex, margins ...).
 */
public class LayoutShadowNode extends ReactShadowNode {
}
