/*
 * Runs on the given Looper's thread and handles two message kinds: what 4 replays a stored delayed
 * command keyed by arg1 and arg2, and what 5 makes the object registered under arg1 take one
 * scroll step when it is a CanvasView.
 */
package it.velreto.icolib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Esegue i comandi differiti (what 4) e i passi di scroll del canvas (what 5)

public class DelayedCmdHandler extends Handler {

  private int[] pendingIds = null;
  private String pendingKey = null;

  public DelayedCmdHandler(Looper l) { super(l); }

  public void clear() {
    pendingIds = null;
    pendingKey = null;
  }

  @Override
  public void handleMessage(Message msg) {
    Object target;
    IcoMsg recoverMsg;

    switch (msg.what) {

      case 4:
        // The stored command is read before its entry is deleted, so the post below still has a
        // message to send.
        recoverMsg = IcoApp.iMain_GetPostDelayedCommand(msg.arg1, msg.arg2);
        IcoApp.iMain_DelPostDelayedCommand(msg.arg1, msg.arg2);
        IcoApp.iMain_PostIcoCmd(recoverMsg);
        break;

      case 5:
        target = IcoApp.iMain_GetJavaObj(msg.arg1);
        if (target != null && msg.arg2 == 'E') {
          if (target instanceof CanvasView) {
            ((CanvasView) target).stepScroll();
          }
        }
        break;

    }
  }
}
