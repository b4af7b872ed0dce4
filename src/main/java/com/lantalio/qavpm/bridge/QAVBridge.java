/*
 * Static pass-throughs to QAV helpers for hashing, log text, page names and ids, plus a guard that
 * plants a Timber debug tree.
 */
package com.lantalio.qavpm.bridge;

import android.view.View;

import com.lantalio.qav.Keygen;
import com.lantalio.qav.QAV;
import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.uelog.QAVLog;
import com.lantalio.qav.webview.qav.QavManager;
import com.lantalio.qavpm.utils.GroovyArrays;

/**
 * QAV Bridge class
 */
public class QAVBridge extends Bridge{

    /**
     * Get md5 string for input
     */
    public static String getMd5(String input){
        return Keygen.getMD5(input);
    }

    public static String replace(String orgin) {
        return QAVLog.replace(orgin);
    }

    public static String getPageName(View view) {
        return QAVLog.getPageName(view);
    }

    public static String processId(String id) {
        return QavManager.processId(id);
    }

    public static String getPid(){
        return QAV.getPid();
    }

    public static String getCid(){
        return QAV.getCid();
    }

    /**
     * Plant timber debug tree
     */
    public static void plantTimber(){
        // Plants a tree only when none is planted or none of the planted trees is a DebugTree, so
        // a call made after a DebugTree is in place adds nothing.
        if (Timber.treeCount() == 0 || !isContainsDebugTree()) {
            Timber.plant(new Timber.DebugTree());
        }
    }

    public static boolean isContainsDebugTree(){
        // A non-null find result means some planted tree is a DebugTree or a subclass of it.
        return GroovyArrays.find(Timber.forest(), new GroovyArrays.ArrayFinder<Timber.Tree>() {
            @Override
            public boolean find(Timber.Tree tree) {
                return tree instanceof Timber.DebugTree;
            }
        }) != null;
    }
}
