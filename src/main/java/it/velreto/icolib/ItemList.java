/*
 * Items are stored as four parallel lists kept the same length: insertItem and removeItem change
 * all four at one index, so position i in each list describes one item. Every lookup scans by id
 * rather than by position.
 */
package it.velreto.icolib;

import android.content.Context;

import java.util.ArrayList;

// Lista di elementi (testo, id e due stati) associata a un handle nativo, senza View proprie

public class ItemList {

    private NativeHandle handle = null;
    private ArrayList<String> labels = null;
    private ArrayList<Integer> ids = null;
    private ArrayList<Integer> stateA = null;
    private ArrayList<Integer> stateB = null;

    /**
     * Scans every entry and keeps overwriting the result, so with duplicate ids the last match's
     * index is returned; -1 means no match.
     */
    public int indexOfId(int idRef) {
        int ind = -1;

        for (int i = 0; i < labels.size(); i++) {
            // ids holds boxed Integers; == between an Integer and the int idRef unboxes, so the
            // values compare numerically.
            if (ids.get(i) == idRef) ind = i;
        }

        return ind;
    }

    public ItemList(Context context, int kind, int parentId, String props) { init(kind, parentId, props); }

    public int getHandleId() { return handle.objId; }

    public void init(int kind, int parentId, String props) {
        handle = new NativeHandle();
        handle.kind = kind;
        handle.objId = IcoApp.iMain_AddJavaObj(this);
        handle.parentId = parentId;
        handle.ownerId = parentId;
        handle.setLabel(toString());
        handle.setProps(props);

        labels = new ArrayList<String>();
        ids = new ArrayList<Integer>();
        stateA = new ArrayList<Integer>();
        stateB = new ArrayList<Integer>();
    }

    /**
     * Index -2 appends and -1 inserts at the front; any other value must lie between 0 and the
     * current size or add throws IndexOutOfBoundsException. New items start with stateA -1 and
     * stateB -100.
     */
    public void insertItem(int id, int index, String txt) {
        if (index == -2) { // Aggiungi in coda
            labels.add(txt);
            ids.add(id);
            stateA.add(-1);
            stateB.add(-100);
        } else if (index == -1) { // Aggiungi in testa
            labels.add(0, txt);
            ids.add(0, id);
            stateA.add(0, -1);
            stateB.add(0, -100);
        } else {
            labels.add(index, txt);
            ids.add(index, id);
            stateA.add(index, -1);
            stateB.add(index, -100);
        }
    }

    public int getStateB(int identifier) {
        int state = 0;

        for (int i = 0; i < labels.size(); i++) {
            if (ids.get(i) == identifier && stateB.get(i) == -1) state = stateB.get(i);
        }

        return state;
    }

    /**
     * Returns the state of the last item with this id, or 0 when none matches.
     */
    public int getStateA(int identifier) {
        int state = 0;

        for (int i = 0; i < labels.size(); i++) {
            if (ids.get(i) == identifier) state = stateA.get(i);
        }

        return state;
    }

    /**
     * Updates every item sharing the id, whereas setLabel and removeItem stop at the first match.
     */
    public void setStateA(int identifier, int state) {
        for (int i = 0; i < labels.size(); i++) {
            if (ids.get(i) == identifier) stateA.set(i, state);
        }
    }

    public void setStateB(int identifier, int state) {
        for (int i = 0; i < labels.size(); i++) {
            if (ids.get(i) == identifier) stateB.set(i, state);
        }
    }


    public void setLabel(int identifier, String text) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i) == identifier) {
                labels.set(i, text);
                break;
            }
        }
    }

    public void removeItem(int identifier) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i) == identifier) {
                labels.remove(i);
                ids.remove(i);
                stateA.remove(i);
                stateB.remove(i);
                break;
            }
        }
    }
}
