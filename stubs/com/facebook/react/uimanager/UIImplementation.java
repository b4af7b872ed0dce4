// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.List;
import java.util.Map;

/**
 * Keeps the shadow nodes and native views of every root view by tag and carries out the page's
 * view operations.
 */
public class UIImplementation {
    private final Map<String, ViewManager> mViewManagers;
    private final SparseArray<ReactShadowNode> mShadowNodes = new SparseArray<>();
    private final SparseArray<View> mViews = new SparseArray<>();
    private final SparseArray<ViewManager> mViewManagersByTag = new SparseArray<>();
    private final UIViewOperationQueue mOperationsQueue = new UIViewOperationQueue(this);
    private final ReactApplicationContext mReactContext;

    UIImplementation(ReactApplicationContext reactContext, Map<String, ViewManager> viewManagers) {
        mReactContext = reactContext;
        mViewManagers = viewManagers;
    }

    void addRootView(View rootView, int tag) {
        ReactShadowNode node = new ReactShadowNode();
        node.setReactTag(tag);
        node.setThemedContext(new ThemedReactContext(mReactContext, rootView.getContext()));
        mShadowNodes.put(tag, node);
        mViews.put(tag, rootView);
    }

    void removeRootView(int rootTag) {
        ReactShadowNode root = mShadowNodes.get(rootTag);
        if (root != null) {
            dropChildren(root);
            mShadowNodes.remove(rootTag);
            View view = mViews.get(rootTag);
            mViews.remove(rootTag);
            ((ViewGroup) view).removeAllViews();
        }
    }

    private void dropChildren(ReactShadowNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            ReactShadowNode child = node.getChildAt(i);
            dropChildren(child);
            int tag = child.getReactTag();
            mShadowNodes.remove(tag);
            mViews.remove(tag);
            mViewManagersByTag.remove(tag);
        }
        node.removeAllChildren();
    }

    @SuppressWarnings("unchecked")
    void createView(int tag, String className, int rootViewTag, ReadableMap props) {
        ViewManager manager = mViewManagers.get(className);
        if (manager == null) {
            throw new IllegalViewOperationException("No ViewManager defined for class " + className);
        }
        ReactShadowNode root = mShadowNodes.get(rootViewTag);
        if (root == null) {
            throw new IllegalViewOperationException("Root node with tag " + rootViewTag + " doesn't exist");
        }
        ReactShadowNode node = manager.createShadowNodeInstance();
        node.setReactTag(tag);
        node.setThemedContext(root.getThemedContext());
        if (props != null) {
            node.updateProperties(props);
        }
        mShadowNodes.put(tag, node);
        mViewManagersByTag.put(tag, manager);
        // The native view is created right away on the calling thread, unlike React Native, which
        // creates native views through the operation queue on the UI thread.
        View view = manager.createViewInstance(root.getThemedContext());
        view.setId(tag);
        mViews.put(tag, view);
        if (props != null) {
            manager.updateProperties(view, props);
        }
    }

    @SuppressWarnings("unchecked")
    void updateView(int tag, ReadableMap props) {
        resolveNode(tag).updateProperties(props);
        mViewManagersByTag.get(tag).updateProperties(mViews.get(tag), props);
    }

    @SuppressWarnings("unchecked")
    void setChildren(int viewTag, ReadableArray childrenTags) {
        ReactShadowNode parent = resolveNode(viewTag);
        View parentView = mViews.get(viewTag);
        ViewManager parentManager = mViewManagersByTag.get(viewTag);
        for (int i = 0; i < childrenTags.size(); i++) {
            int childTag = childrenTags.getInt(i);
            parent.addChildAt(resolveNode(childTag), parent.getChildCount());
            View child = mViews.get(childTag);
            if (parentManager instanceof ViewGroupManager) {
                ((ViewGroupManager) parentManager).addView((ViewGroup) parentView, child,
                        ((ViewGroupManager) parentManager).getChildCount((ViewGroup) parentView));
            } else if (parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).addView(child);
            } else {
                throw new IllegalViewOperationException("Trying to add children to view " + viewTag + " that can't hold any");
            }
        }
    }

    private ReactShadowNode resolveNode(int tag) {
        ReactShadowNode node = mShadowNodes.get(tag);
        if (node == null) {
            throw new IllegalViewOperationException("Trying to use node with tag " + tag + " which doesn't exist");
        }
        return node;
    }

    View resolveView(int tag) {
        View view = mViews.get(tag);
        if (view == null) {
            throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
        }
        return view;
    }

    ReactShadowNode resolveShadowNode(int tag) {
        return mShadowNodes.get(tag);
    }

    @SuppressWarnings("unchecked")
    void updateExtraData(int tag, Object extraData) {
        View view = mViews.get(tag);
        if (view != null) {
            mViewManagersByTag.get(tag).updateExtraData(view, extraData);
        }
    }

    /**
     * Collects the updates of every changed shadow node and applies them to the views on the UI
     * thread.
     */
    public void dispatchViewUpdates(int batchId) {
        // No layout is computed before updates are collected, unlike React Native, which
        // calculates the layout of each root first.
        for (int i = 0; i < mShadowNodes.size(); i++) {
            ReactShadowNode node = mShadowNodes.valueAt(i);
            if (node.hasUpdates()) {
                node.onCollectExtraUpdates(mOperationsQueue);
                node.markUpdateSeen();
            }
        }
        final List<Runnable> operations = mOperationsQueue.drain();
        Runnable apply = new Runnable() {
            @Override
            public void run() {
                for (Runnable operation : operations) {
                    operation.run();
                }
            }
        };
        // This stub runs the batch at once when already on the UI thread, while React Native
        // always hands it to the operation queue for a later UI-thread pass.
        if (UiThreadUtil.isOnUiThread()) {
            apply.run();
        } else {
            UiThreadUtil.runOnUiThread(apply);
        }
    }
}
