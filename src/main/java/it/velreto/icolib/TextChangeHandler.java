package it.velreto.icolib;

import android.text.Editable;
import android.text.TextWatcher;

// Dopo ogni modifica del testo: riposiziona i pulsanti del campo e avvisa il motore (messaggio 15)

public class TextChangeHandler implements TextWatcher {

  private IcoEditText owner = null;

  public TextChangeHandler(IcoEditText o) { owner = o; }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) { }

  @Override
  public void afterTextChanged(Editable s) {
    owner.layoutButtons();
    IcoApp.iMain_PostIcoCmd(new IcoMsg(15, IcoApp.iMain_GetJID(owner)));
  }
}
