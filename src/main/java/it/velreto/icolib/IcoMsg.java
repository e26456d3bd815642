package it.velreto.icolib;

// Messaggio per il motore nativo: codice (what), id dell'oggetto Java e fino a due parametri

public class IcoMsg {

  public int what = 0;
  public int objId = -1;
  public int param1 = 0;
  public int param2 = 0;

  public IcoMsg(int w, int id) { this(w, id, 0, 0); }

  public IcoMsg(int w, int id, int p1) { this(w, id, p1, 0); }

  public IcoMsg(int w, int id, int p1, int p2) {
    what = w;
    objId = id;
    param1 = p1;
    param2 = p2;
  }

  // Lato Java il messaggio non tiene risorse native: le viste lo ripostano finche' lo tengono
  public void release() { }
}
