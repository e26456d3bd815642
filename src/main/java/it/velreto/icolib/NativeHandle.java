/*
 * Holds the registry id, kind, parent, owner, label and props for one widget; clear removes the id
 * from the IcoApp registry and drops both strings.
 */
package it.velreto.icolib;

public class NativeHandle {

    public int objId = -1;
    private String props = null;
    private String label;
    public int kind = -1;
    public int parentId = -1;
    public int ownerId = -1;

    public String getProps() { return props; }

    public void clear() { IcoApp.iMain_DelJavaObj(objId); label = null; props = null; }

    public void setLabel(String label) { this.label = label; }

    public void setProps(String props) { this.props = props; }
}
