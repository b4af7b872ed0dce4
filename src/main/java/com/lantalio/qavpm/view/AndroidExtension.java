/*
 * Application-wide helpers for views, resources, toasts, the soft keyboard, number formatting and
 * screen metrics. One instance holds the Application context and a Handler on the main looper.
 * Screen metrics are read once on first use by getDeviceInfo and cached. transformForDpi uses
 * those cached metrics to compute a size on the calling thread, then applies it on the main
 * thread. The other methods hold no state.
 */
package com.lantalio.qavpm.view;

import android.app.Application;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lantalio.qavpm.logger.Timber;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Map;

public class AndroidExtension {
    private Application application;
    /**
     * Volatile so the double-checked locking in getDeviceInfo publishes a fully built object to
     * other threads.
     */
    private volatile DeviceExtension mDevice;
    /**
     * Bound to the main looper so work posted from any thread runs on the UI thread.
     */
    private Handler mUIHandler;

    public AndroidExtension(Application application) {
        this.application = application;
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    public int getColor(int id) {
        return ContextCompat.getColor(application, id);
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(application, resId);
    }

    /**
     * The listener removes itself before running the closure, so the closure runs once, on the
     * first global layout pass after registration.
     */
    public void doWhenLayout(final View view, final Runnable closure) {
        final ViewTreeObserver.OnGlobalLayoutListener l = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // API 16 renamed the removal method; older releases only have the deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                closure.run();
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(l);
    }

    public void showToast(String message) {
        Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastL(String message) {
        Toast.makeText(application, message, Toast.LENGTH_LONG).show();
    }

    public void setViewEnabled(View view, boolean enabled) {
        boolean pre = view.isEnabled();
        // setEnabled is only called when the state actually changes.
        if (pre != enabled) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Null counts as empty; collections, maps, text and arrays count by size; any other object
     * counts as non-empty, e.g. "" and new int[0] give true, Integer 0 gives false.
     */
    public boolean isEmpty(Object obj) {
        boolean result = false;
        if (obj == null) {
            result = true;
        } else {
            if (obj instanceof Collection<?>) {
                result = ((Collection<?>) obj).isEmpty();
            } else if (obj instanceof Map<?, ?>) {
                result = ((Map<?, ?>) obj).isEmpty();
            } else if (obj instanceof CharSequence) {
                result = ((CharSequence) obj).length() == 0;
            } else if (obj.getClass().isArray()) {
                // Array.getLength also handles primitive arrays, which cannot be cast to Object[].
                result = Array.getLength(obj) == 0;
            }
        }
        return result;
    }

    public void hideSoftInputWindow(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(windowToken, 0);
    }


    /**
     * Display metrics copied when fork runs; since getDeviceInfo caches the result, later
     * configuration changes are not reflected.
     */
    public static class DeviceExtension {
        public int width;
        public int height;
        public float density;
        public int densityDpi;

        public static DeviceExtension fork(Context context) {
            DeviceExtension info = new DeviceExtension();
            DisplayMetrics actual = context.getResources().getDisplayMetrics();
            info.width = actual.widthPixels;
            info.height = actual.heightPixels;
            info.density = actual.density;
            info.densityDpi = actual.densityDpi;
            return info;
        }
    }

    /**
     * Double-checked locking: the first caller builds the snapshot and every later caller gets the
     * same instance.
     */
    public DeviceExtension getDeviceInfo() {
        if (mDevice == null) {
            synchronized (this) {
                if (mDevice == null) {
                    mDevice = DeviceExtension.fork(application);
                }
            }
        }
        return mDevice;
    }

    public void transformForDpi(final View target, int widthPxIn1080, int heightPxIn1080) {
        DeviceExtension extension = getDeviceInfo();
        // Scales from a 1080-pixel-wide design, e.g. device width 720 and design width 540 give
        // 720*540/1080 = 360; integer division truncates.
        final int width = extension.width * widthPxIn1080 / 1080;
        // Height keeps the design aspect ratio, e.g. 360*300/540 = 200; a design width of zero
        // throws ArithmeticException.
        final int height = width * heightPxIn1080 / widthPxIn1080;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = target.getLayoutParams();
                // Layout params are null when the view has no parent yet; then only a debug line
                // is logged.
                if (params != null) {
                    params.width = width;
                    params.height = height;
                    target.setLayoutParams(params);
                } else {
                    Timber.d("transformForDpi failure! view(%s)", target.getClass().getName());
                }
            }
        });
    }

    public void bind(View.OnClickListener onClickListener, View... views) {
        // A null or empty varargs array does nothing.
        if (views == null || views.length == 0) {
            return;
        }
        for (View view : views) {
            view.setOnClickListener(onClickListener);
        }
    }

    public String getViewIdToName(View view) {
        String idName = null;
        if (view != null) {
            int id = view.getId();
            // Any lookup failure, such as a view with no id, is swallowed and yields null.
            try {
                idName = application.getResources().getResourceName(id);
            } catch (Throwable throwable) {
            }
        }
        return idName;
    }

    public String charSequenceToString(CharSequence charSequence) {
        return charSequence == null ? null : charSequence.toString();
    }

    public double halfEven(double number) {
        // BigDecimal(double) keeps the exact binary value. Banker's rounding to two places then
        // gives 1.125 -> 1.12 and 1.375 -> 1.38.
        BigDecimal b = new BigDecimal(number);
        return b.setScale(2, RoundingMode.HALF_EVEN).doubleValue();
    }

    public String kilobitSepartor(double number) {
        // Groups thousands and drops fractions with DecimalFormat's default HALF_EVEN rounding,
        // e.g. 1234567.5 -> "1,234,568"; separators follow the default locale.
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(number);
    }

    public String halfEvenToString(double number) {
        // Uses Double's own string form, so 1.5 becomes "1.5", not "1.50".
        return "" + halfEven(number);
    }

    /**
     * 获取给定画笔下绘制文本需要的高度。
     */
    public int getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Bottom minus top covers the font's full extent; the result is rounded up so text is not
        // clipped.
        return (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
    }
}
