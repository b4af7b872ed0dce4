package com.vallalia.flight.csugc.reactnative.modules.svg5;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Shadow node for virtual Defs node
 */
public class DefsShadowNode extends DefinitionShadowNode {

    /**
     * The update-seen pass runs after the definitions pass, so each child is registered before it
     * is marked.
     */
    @Override
    public void draw(Canvas canvas, Paint paint, float opacity) {
        //Defs elements is not rendered directly,but it contains elements that can be used.

        //register every child as a definition so it can be referenced elsewhere
        traverseChildren(new VirtualNode.NodeRunnable() {
            public boolean run(VirtualNode node) {
                node.saveDefinition();
                return true;
            }
        });

        //mark the whole subtree as seen, since nothing here is drawn directly
        VirtualNode.NodeRunnable markUpdateSeenRecursive = new VirtualNode.NodeRunnable() {
            @Override
            public boolean run(VirtualNode node) {
                node.markUpdateSeen();
                // Passing this same runnable back in repeats the mark at every level below each
                // child.
                node.traverseChildren(this);
                return true;
            }
        };
        traverseChildren(markUpdateSeenRecursive);
    }
}
