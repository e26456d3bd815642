/*
 * Checks ItemList ordering and per-item states. Inserting at -2 appends, -1 puts the item first
 * and a non-negative value places it at that index, while indexOfId gives -1 for an unknown id.
 * State A is -1 for a new item and 0 for an unknown id; state B reads back only -1 or 0.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemListTest extends IcoTestBase {

  @Test
  public void itemsGoAtHeadTailOrIndexAndKeepTheirStates() {
    ItemList list = new ItemList(main, 12, frameId, null);
    list.insertItem(1, -2, "uno");
    list.insertItem(2, -2, "due");
    list.insertItem(0, -1, "zero");
    list.insertItem(9, 1, "nove");
    // Trace: uno and due appended give [1, 2], zero at the head gives [0, 1, 2], and nove at index
    // 1 gives [0, 9, 1, 2].
    assertArrayEquals(new int[] {0, 1, 2, 3, -1}, new int[] {list.indexOfId(0), list.indexOfId(9), list.indexOfId(1), list.indexOfId(2), list.indexOfId(5)});

    assertEquals(-1, list.getStateA(9));
    list.setStateA(9, 5);
    assertEquals(5, list.getStateA(9));
    assertEquals(-1, list.getStateA(1));
    assertEquals(0, list.getStateA(5));
    // State B reads as checked (-1) or not (0)
    assertEquals(0, list.getStateB(9));
    list.setStateB(9, -1);
    assertEquals(-1, list.getStateB(9));
    list.setStateB(9, 3);
    // Any value other than -1 reads back as 0, so setting 3 clears the check.
    assertEquals(0, list.getStateB(9));

    list.removeItem(9);
    // Removing the unknown id 5 changes nothing, and the remaining items close up in order.
    list.removeItem(5);
    assertArrayEquals(new int[] {0, -1, 1, 2}, new int[] {list.indexOfId(0), list.indexOfId(9), list.indexOfId(1), list.indexOfId(2)});
  }
}
