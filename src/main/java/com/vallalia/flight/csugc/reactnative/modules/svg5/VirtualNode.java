package com.vallalia.flight.csugc.reactnative.modules.svg5;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shadow node of an SVG element, drawn by its svg rather than as a view of its own.
 */
public abstract class VirtualNode extends LayoutShadowNode {

    public interface NodeRunnable {
        boolean run(VirtualNode node);
    }

    /** The definitions of each svg, kept by the svg's own node. */
    static final Map<ReactShadowNode, Map<String, VirtualNode>> sDefinitions =
            new WeakHashMap<ReactShadowNode, Map<String, VirtualNode>>();

    private String mName;

    public abstract void draw(Canvas canvas, Paint paint, float opacity);

    @ReactProp(name = "name")
    public void setName(String name) {
        mName = name;
        markUpdated();
    }

    /**
     * Registers this node in its svg under its name, so that other elements can refer to it.
     */
    protected void saveDefinition() {
        if (mName == null) {
            return;
        }
        synchronized (sDefinitions) {
            Map<String, VirtualNode> definitions = sDefinitions.get(getSvgShadowNode());
            if (definitions == null) {
                definitions = new HashMap<String, VirtualNode>();
                sDefinitions.put(getSvgShadowNode(), definitions);
            }
            definitions.put(mName, this);
        }
    }

    /**
     * Runs the runnable on each SVG child in order, stopping when it returns false.
     */
    protected void traverseChildren(NodeRunnable runner) {
        for (int i = 0; i < getChildCount(); i++) {
            ReactShadowNode child = getChildAt(i);
            if (child instanceof VirtualNode && !runner.run((VirtualNode) child)) {
                break;
            }
        }
    }

    private ReactShadowNode getSvgShadowNode() {
        ReactShadowNode node = getParent();
        while (node instanceof VirtualNode) {
            node = node.getParent();
        }
        return node;
    }
}
