/*
 * A window whose content view fills it shows a pre-rendered heat-map bitmap over a translucent
 * dark background and adds pv/uv bubbles to the sign window's marks. HeatMapStruct is built from
 * the merged view data and the server response: entries pass through HeatMapMath's filter, and
 * their rects and pvHeat weights go to HeatMapIOS to render the bitmap. The manager sets the
 * struct before calling show, and onStart either hands the bitmap to HeatMapView and installs the
 * bubble drawer, or toasts and dismisses when there is nothing to show. recycleFromMemory clears
 * the struct and detaches and hides the sign overlay.
 */
package com.lantalio.qavpm.view.heatmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.model.response.HeatMapResponse;
import com.lantalio.qavpm.utils.GroovyArrays;
import com.lantalio.qavpm.utils.Ids;
import com.lantalio.qavpm.utils.ViewUtil;
import com.lantalio.qavpm.view.BaseWindow;
import com.lantalio.qavpm.view.WindowDecorView;
import com.lantalio.qavpm.view.manager.WindowStack;
import com.lantalio.qavpm.view.sign.SignView;
import com.lantalio.qavpm.view.sign.SignWindow;
import com.lantalio.qavpm.widget.BubbleTextDrawable;

import java.util.List;

public class HeatMapWindow extends BaseWindow {
    public static final int ID = Ids.generateWindowId();
    /**
     * Set by the manager just before show() and cleared by recycleFromMemory; onStart reads it.
     */
    public HeatMapStruct mStruct = null;
    private HeatMapView mView;

    public void setHeatMapStruct(HeatMapStruct struct) {
        mStruct = struct;
    }

    public HeatMapWindow(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = new HeatMapView(getContext());
        setContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void detachFromWindow(WindowManager windowManager, WindowDecorView decorView) {
        super.detachFromWindow(windowManager, decorView);
    }

    @Override
    public void recycle() {
        super.recycle();
        recycleFromMemory();
    }

    /**
     * Called from recycle and from the manager's onDismiss, and the null check makes repeated
     * calls harmless. The sign-view hook is removed here because that hook reads mStruct.
     */
    public void recycleFromMemory() {
        if (mStruct != null) {
            mStruct.recycle();
            mStruct = null;
        }
        SignWindow signWindow = (SignWindow) WindowStack.findById(SignWindow.ID);
        if (signWindow != null) {
            signWindow.getSignView().setSignAppend(null);
            signWindow.setVisibility(View.GONE);
        }
    }

    /**
     * Installs a hook that runs after each sign is drawn: it finds the entry in mStruct whose
     * SignData matches the sign and draws a bubble with pv and uv in thousands format plus their
     * heat as a percentage. For example, a pvHeat of 0.1234 is passed as 12.34 to
     * halfEvenToString.
     */
    protected void drawTopText(SignWindow signWindow, List<DrawViewData> dataSource) {
        if (signWindow == null || GroovyArrays.isEmpty(dataSource)) {
            Timber.d("drawTopText error");
            return;
        }
        final Paint paint = new Paint();
        paint.setTextSize(ViewUtil.dip2px(getContext(), 16.0f));
        paint.setColor(Color.WHITE);
        signWindow.getSignView().setSignAppend(new SignView.DrawSignAppend() {
            @Override
            public void drawAfter(Canvas canvas, final SignView.SignData signData) {
                DrawViewData di = GroovyArrays.find(mStruct.getDataSource(), new GroovyArrays.ArrayFinder<DrawViewData>() {
                    @Override
                    public boolean find(DrawViewData data) {
                        return SignView.SignData.forkBy(data).equals(signData);
                    }
                });

                if (di != null) {
                    String pv = "pv:" + getExtension().kilobitSepartor(di.pv) + "(" + getExtension().halfEvenToString(di.pvHeat * 100) + "%)";
                    String uv = "uv:" + getExtension().kilobitSepartor(di.uv) + "(" + getExtension().halfEvenToString(di.uvHeat * 100) + "%)";
                    String percent = pv + "\n" + uv;
                    BubbleTextDrawable drawble = new BubbleTextDrawable(getContext(),
                            signData.signRect,
                            getExtension().getDeviceInfo().width,
                            getExtension().getDeviceInfo().height,
                            percent,
                            paint);
                    drawble.draw(canvas);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A missing or already recycled struct closes the window right away with a toast instead
        // of showing an empty map.
        if (mStruct != null && !mStruct.isRecycle()) {
            mView.bitmap = mStruct.getBitmap();
            drawTopText((SignWindow) WindowStack.findById(SignWindow.ID), mStruct.getDataSource());
        } else {
            Toast.makeText(getContext(), "没有任何数据可以显示!", Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * Produces an array parallel to convertWeight: index i in both arrays comes from the same
     * entry of the filtered list.
     */
    static Rect[] convertRects(List<DrawViewData> dataSource) {
        final int count = dataSource.size();
        Rect[] rects = new Rect[count];
        for (int i = 0; i < count; ++i) {
            DrawViewData di = dataSource.get(i);
            rects[i] = di.drawable;
        }
        return rects;
    }

    /**
     * Only pvHeat weights the heat map; uvHeat appears only in the bubble text.
     */
    static double[] convertWeight(List<DrawViewData> dataSource) {
        int count = dataSource.size();
        double[] weights = new double[count];
        for (int i = 0; i < count; ++i) {
            DrawViewData di = dataSource.get(i);
            weights[i] = di.pvHeat;
        }
        return weights;
    }

    public static HeatMapStruct newStruct(int screenWidth, int screenHeight, List<DrawViewData> dataSource, HeatMapResponse response) {
        return HeatMapStruct.obtain(screenWidth, screenHeight, dataSource, response);
    }

    public static HeatMapWindow obtain(final Context context) {
        return WindowStack.obtain(new WindowStack.Maker<HeatMapWindow>() {
            @Override
            public HeatMapWindow createWindow() {
                return new HeatMapWindow(context);
            }

            @Override
            public int windowId() {
                return HeatMapWindow.ID;
            }
        });
    }

    @Override
    protected WindowDecorView initDecorView(Context context) {
        WindowDecorView decorView = super.initDecorView(context);
        // The ARGB colour has alpha 0x6d (about 43%) on black, so the app stays visible under the
        // map.
        decorView.setBackgroundColor(Color.parseColor("#6d000000"));
        return decorView;
    }

    /**
     * Holds the rendered bitmap and the entry list; recycle nulls both and sets a flag that
     * onStart checks.
     */
    public static class HeatMapStruct {
        private Bitmap bitmap;
        private List<DrawViewData> dataSource;
        private boolean isRecycle = false;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public List<DrawViewData> getDataSource() {
            return dataSource;
        }

        public void recycle() {
            bitmap = null;
            dataSource = null;
            isRecycle = true;
        }

        public boolean isRecycle() {
            return isRecycle;
        }

        public static HeatMapStruct obtain(int width, int height, List<DrawViewData> dataSource, HeatMapResponse response) {
            HeatMapStruct struct = new HeatMapStruct();
            final Rect screen = new Rect(0, 0, width, height);
            List<DrawViewData> data = DrawViewData.merge(dataSource, response);
            // Throws when filtering leaves nothing; from the manager's Rx map, this ends up in the
            // error toast.
            List<DrawViewData> filterData = HeatMapMath.filterByRect(data, width, height);
            if (GroovyArrays.isEmpty(filterData)) {
                throw new RuntimeException("没有数据可以显示!");
            }

            struct.bitmap = HeatMapIOS.heatMapWithRect(screen, HeatMapWindow.convertRects(filterData), HeatMapWindow.convertWeight(filterData));
            // The full merged list, not the filtered one, is kept, so the bubble lookup in
            // drawTopText also covers entries left out of the bitmap.
            struct.dataSource = data;
            return struct;
        }
    }

    /**
     * Draws the bitmap at offsetX/offsetY, which stay 0 unless they are set elsewhere, and draws
     * nothing while bitmap is null.
     */
    public static class HeatMapView extends View {
        public int offsetX = 0;
        public int offsetY = 0;
        public Bitmap bitmap;
        public Paint mPaint;

        public HeatMapView(Context context) {
            super(context);
            mPaint = new Paint();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, offsetX, offsetY, mPaint);
            }
        }
    }
}
