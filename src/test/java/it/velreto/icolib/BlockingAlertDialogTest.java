/*
 * Checks, for each of thirteen dialog styles, which of the three buttons appear and their texts.
 * It also checks the result a click on each present button produces, and the result of cancelling.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

// In LEGACY mode Looper.loop() on the main thread returns at once and a message to the main
// looper runs at once: the click's handler throws there, as it does to end the nested loop.
@LooperMode(LooperMode.Mode.LEGACY)
public class BlockingAlertDialogTest extends IcoTestBase {

  /**
   * Slot order matches the table columns: positive, negative, neutral.
   */
  private static final int[] SLOTS = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};

  @Test
  public void eachStylePutsUpItsButtonsAndAClickEndsTheWaitWithItsResult() {
    String ok = main.getString(android.R.string.ok);
    String cancel = main.getString(android.R.string.cancel);
    // style, then text and result of the positive, negative and neutral slots (null: no button)
    Object[][] styles = {
        {0, "RIPROVA", 6, "INTERROMPI", 1, cancel, 2},
        {1, ok, 5, null, 0, null, 0},
        {2, ok, 5, cancel, 3, null, 0},
        {3, "RIPROVA", 6, cancel, 3, null, 0},
        {4, ok, 7, cancel, 4, null, 0},
        {5, ok, 7, cancel, 4, cancel, 3},
        {6, "RIPROVA", 6, "INTERROMPI", 1, cancel, 2},
        {7, cancel, 2, "INTERROMPI", 1, "RIPROVA", 6},
        {8, ok, 5, null, 0, cancel, 3},
        {9, null, 0, null, 0, cancel, 3},
        {10, ok, 7, cancel, 4, null, 0},
        {11, ok, 7, cancel, 4, cancel, 3},
        {12, ok, 7, cancel, 4, cancel, 3},
    };
    for (Object[] style : styles) {
      for (int clicked = 0; clicked < 3; clicked++) {
        // Only slots that have a button are clicked. Style 9, for example, is clicked only on its
        // neutral slot.
        if (style[1 + 2 * clicked] == null) continue;
        BlockingAlertDialog dialog = new BlockingAlertDialog(main, (Integer) style[0], 0);
        dialog.setTitleText("Dizionario");
        dialog.setMessageText("Riprovare?");
        // Before any click the wait yields 0.
        assertEquals(0, dialog.showBlocking());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        for (int slot = 0; slot < 3; slot++) {
          Button b = shown.getButton(SLOTS[slot]);
          String what = "style " + style[0] + " slot " + slot;
          // A slot without a button must be GONE, not just left empty.
          assertEquals(what, style[1 + 2 * slot] == null ? View.GONE : View.VISIBLE, b.getVisibility());
          if (style[1 + 2 * slot] != null) assertEquals(what, style[1 + 2 * slot], b.getText().toString());
        }
        Button button = shown.getButton(SLOTS[clicked]);
        assertThrows(RuntimeException.class, button::performClick);
        // The dialog must be dismissed once the click has been handled.
        assertFalse(shown.isShowing());
        // Asking again after the click returns that button's result: for style 2, 5 after the
        // positive slot and 3 after the negative one.
        assertEquals(style[2 + 2 * clicked], dialog.showBlocking());
      }
    }

    // Cancelling gives 1
    BlockingAlertDialog dialog = new BlockingAlertDialog(main, 2, 0);
    dialog.showBlocking();
    // Cancelling ends the wait the same way a click does, through the exception from its handler.
    assertThrows(RuntimeException.class, ShadowAlertDialog.getLatestAlertDialog()::cancel);
    assertEquals(1, dialog.showBlocking());
  }
}
