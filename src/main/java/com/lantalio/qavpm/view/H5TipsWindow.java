/*
 * An animated overlay that inflates the H5 tips layout and wires its close view to destroy the
 * window. On every start it loads a bundled animation into a Fresco SimpleDraweeView that plays
 * automatically. Both views are resized by mExtension.transformForDpi against fixed reference
 * sizes. obtain hands WindowStack a maker keyed by a view id that is generated once, when the
 * class is initialised.
 */
package com.lantalio.qavpm.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AnimatedDrawable;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lantalio.qavpm.R;
import com.lantalio.qavpm.utils.Ids;
import com.lantalio.qavpm.view.manager.WindowStack;

import java.lang.reflect.Field;

public class H5TipsWindow extends AnimationWindow {

    /**
     * Generated once when the class initialises, so every obtain call passes WindowStack the same
     * id.
     */
    public static final int ID = Ids.generateViewId();

    public H5TipsWindow(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_qavpm_h5tips);
        // 关闭操作
        View view = $(R.id.atom_qavpm_tips_close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses destroy(), not dismiss(), so closing also recycles this instance.
                destroy();
            }
        });

        mExtension.transformForDpi(view, 960, 600);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String uri = "res://" + mContext.getPackageName() + "/" + R.drawable.atom_qavpm_h5tips_animation;
        SimpleDraweeView draweeView = $(R.id.atom_qavpm_sdv);
        // 正常使用
        playGifNTimes(draweeView, uri);
        // 进行宽高转换
        mExtension.transformForDpi(draweeView, 960, 360);
    }

    /**
     * Autoplay is off. When the final image arrives, the private mTotalLoops field is set to 1 by
     * reflection and the animation is then started by hand. If the reflection fails, the trace is
     * printed and the animation still starts with its own loop count.
     */
    private void playGif1Times(SimpleDraweeView draweeView, String uri) {
        PipelineDraweeControllerBuilder controllerBuilder =
                Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(false);
        controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                if (anim != null) {
                    try {
                        Field mTotalLoops = AnimatedDrawable.class.getDeclaredField("mTotalLoops");
                        mTotalLoops.setAccessible(true);
                        mTotalLoops.set(anim, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    anim.start();
                }
            }
        });
        DraweeController controller =
                controllerBuilder.setUri(uri)
                        .build();
        draweeView.setController(controller);
    }

    private void playGifNTimes(SimpleDraweeView draweeView, String uri) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(uri)
                .build();
        draweeView.setController(controller);
    }


    public static H5TipsWindow obtain(final Context context) {
        return WindowStack.obtain(new WindowStack.Maker<H5TipsWindow>() {
            @Override
            public H5TipsWindow createWindow() {
                return new H5TipsWindow(context);
            }

            @Override
            public int windowId() {
                return H5TipsWindow.ID;
            }
        });
    }
}
