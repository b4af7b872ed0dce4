/*
 * Supplies one process-wide Patch chosen from the VisualizationStarter environment: Spider gets
 * PatchSpider, and any other environment gets PatchBare. Both implementations leave the
 * layout-inflation hooks empty and differ only in which context they return.
 */
package com.lantalio.qavpm.patch;

import android.content.Context;

import com.lantalio.qavpm.VisualizationStarter;
import com.lantalio.qavpm.bridge.spider.BaseCtxBridge;

public class PatchCreator {
  private static Patch sPatch;

  public static Patch getPatch() {
    initPatch();
    return sPatch;
  }

  /**
   * Double-checked lazy init: the environment is read only on the first call, so a later
   * environment change never swaps the instance.
   */
  private static void initPatch() {
    if (sPatch == null) {
      synchronized (PatchCreator.class) {
        if (sPatch == null) {
          VisualizationStarter.Environment env = VisualizationStarter.getInstance().getEnvironment();
          if (env == VisualizationStarter.Environment.Spider) {
            sPatch = new PatchSpider();
          } else {
            sPatch = new PatchBare();
          }
        }
      }
    }
  }

  public static class PatchSpider implements Patch {

    @Override
    public void patchLayoutInflate() {

    }

    @Override
    public void revertLayoutInflate() {

    }

    @Override
    public Context getRealContext(Context context) {
      // The argument is ignored; the context always comes from BaseCtxBridge.
      return BaseCtxBridge.getContext();
    }
  }

  public static class PatchBare implements Patch {

    @Override
    public void patchLayoutInflate() {

    }

    @Override
    public void revertLayoutInflate() {

    }

    @Override
    public Context getRealContext(Context context) {
      return context;
    }
  }
}
