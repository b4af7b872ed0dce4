package com.vallalia.flight.csugc.reactnative.modules.svg5;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An SVG element that only defines something for others to use and draws nothing itself.
 */
public class DefinitionShadowNode extends VirtualNode {

    @Override
    public void draw(Canvas canvas, Paint paint, float opacity) {
    }
}
