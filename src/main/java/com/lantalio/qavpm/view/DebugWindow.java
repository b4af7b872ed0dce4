/*
 * Shows a full-screen black overlay holding a snapshot of the current activity's content. It also
 * provides a WindowStack maker for a list dialog that switches the QAV host among three servers.
 * The snapshot is taken one second after onCreate: the code looks up a window view containing
 * android.R.id.content and renders its grandparent into a bitmap. Rendering uses View.draw on API
 * 28 and later, and a reflective call to View.createSnapshot below that. The dialog preselects the
 * entry matching the current host, saves whatever host the user picks, and its negative button
 * opens a DebugWindow.
 */
package com.lantalio.qavpm.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lantalio.qavpm.ContextHolder;
import com.lantalio.qavpm.VisualizationStarter;
import com.lantalio.qavpm.bridge.spider.VersionUtilsBridge;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.utils.Ids;
import com.lantalio.qavpm.utils.refection.MethodCaller;
import com.lantalio.qavpm.view.manager.WindowStack;
import com.lantalio.qavpm.window.WindowHelper;

import java.util.Arrays;
import java.util.List;

public class DebugWindow extends AnimationWindow {

    /**
     * Receives the snapshot bitmap once the delayed task runs.
     */
    private ImageView mImage;

    public DebugWindow(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImage = new ImageView(getContext());
        setContentView(mImage, new ViewGroup.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        // The handler belongs to the thread that runs onCreate, and the capture is delayed by 1000
        // ms after the window is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Takes the topmost window holding android.R.id.content (the activity's) and climbs
                // two parents above its content view.
                List<View> windows = WindowHelper.getInstance().getWindowView();
                View content = null;
                // Walks the window list from the last index downward and stops at the first view
                // tree that has the content id.
                for (int i = windows.size() - 1; content == null; i--) {
                    content = windows.get(i).findViewById(android.R.id.content);
                }
                // Two levels above the content view, so the capture covers more than the content
                // area alone.
                View v = (View) content.getParent().getParent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // View.createSnapshot is gone from API 28: the view draws itself into a bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                    v.draw(new Canvas(bitmap));
                    mImage.setImageBitmap(bitmap);
                    return;
                }
                // Below API 28 it calls the hidden createSnapshot method by reflection, with
                // ARGB_8888, 0 and false, and takes the Bitmap from .returns.
                Bitmap bitmap = new MethodCaller.MethodBuilder<Bitmap>()
                        .setClassName(View.class.getName())
                        .setMethodName("createSnapshot")
                        .setParameters(Bitmap.Config.class, int.class, boolean.class)
                        .setReturnType(Bitmap.class)
                        .build().call(v, Bitmap.Config.ARGB_8888, 0, false).returns;
                mImage.setImageBitmap(bitmap);

            }
        }, 1000);
    }

    @Override
    protected WindowDecorView initDecorView(Context context) {
        WindowDecorView decorView = super.initDecorView(context);
        decorView.setBackgroundColor(Color.BLACK);
        return decorView;
    }

    public static class DebugConfigure extends WindowStack.Maker<QAVListDialog> {

        /**
         * Obtains the dialog through WindowStack and shows it. In the Spider environment it also
         * toasts the component's version code.
         */
        public static void show() {
            WindowStack.obtain(new DebugConfigure()).show();
            if (VisualizationStarter.getInstance().getEnvironment() == VisualizationStarter
                    .Environment.Spider) {
                Toast.makeText(ContextHolder.getContext(), "QAVPM版本号为 "
                        + VersionUtilsBridge.getAtomVersionCode("com.lantalio.qavpm")
                        , Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Maps the current host to the preselected index. The first two known hosts map to 0 and
         * 1, and any other value, including null, falls to 2, the third entry.
         */
        @Override
        public QAVListDialog createWindow() {
            int current;
            String host = QAVRuntime.getInstance().getHostQAV();
            if ("http://qav-prod.example/".equals(host)) {
                current = 0;
            } else if ("http://platform-b.example/".equals(host)) {
                current = 1;
            } else {
                current = 2;
            }

            return new QAVListDialog.Builder(ContextHolder.getContext())
                    .setTitle("测试地址配置(仅针对Marmot服务器)")
                    .setChoicesIds(Arrays.asList(current))
                    .setDataSources(Arrays.asList("线上", "Beta(QAV)", "Beta2(QAVA)"), new QAVListDialog
                            .OnDialogItemClick() {

                        @Override
                        public void onItemClick(QAVListDialog dialog, ListView parent,
                                                String checked, int position) {
                            // Each position sets its host and then calls saveLocalConf so the
                            // choice persists. A position outside 0–2 only shows a short toast.
                            switch (position) {
                                case 0:
                                    QAVRuntime.getInstance().setHostQAV("http://qav-prod.example/");
                                    QAVRuntime.getInstance().saveLocalConf();
                                    break;
                                case 1:
                                    QAVRuntime.getInstance().setHostQAV("http://platform-b.example/");
                                    QAVRuntime.getInstance().saveLocalConf();
                                    break;
                                case 2:
                                    QAVRuntime.getInstance().setHostQAV("http://platform-a.example/");
                                    QAVRuntime.getInstance().saveLocalConf();
                                    break;
                                default:
                                    Toast.makeText(ContextHolder.getContext(), "暂未支持", Toast.LENGTH_SHORT)
                                            .show();
                                    break;
                            }
                        }
                    })
                    .setNegative("开发者模式", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the DebugWindow from the application context held by
                            // ContextHolder, not from the dialog.
                            new DebugWindow(ContextHolder.getContext()).show();
                        }

                    }).setMultipleChoice(false)
                    .build();
        }

        @Override
        public int windowId() {
            // Calls Ids.generateWindowId on every invocation, whereas H5TipsWindow and KanBanTips
            // store a single id in a static field.
            return Ids.generateWindowId();
        }

        @Override
        public boolean dismissWillDestroy() {
            return true;
        }
    }
}
