package it.velreto.icolib;

import android.graphics.Bitmap;

// Bitmap registrata tra gli oggetti Java, cosi' le liste di comandi la disegnano per id (IcoGdi 0x6f)

public class IcoBitmap {

  private Bitmap m_Bitmap = null;

  public IcoBitmap(Bitmap bmp) {
    m_Bitmap = bmp;
    // The id is not stored here; IcoDelete looks it up again from the registry.
    IcoApp.iMain_AddJavaObj(this);
  }

  public Bitmap GetBitmap() { return m_Bitmap; }

  // Il motore la rilascia: esce dal registro, chi ne disegna gia' la Bitmap la tiene
  public void IcoDelete() {
    // After this, GetBitmap returns null.
    IcoApp.iMain_DelJavaObj(IcoApp.iMain_GetJID(this));
    m_Bitmap = null;
  }
}
