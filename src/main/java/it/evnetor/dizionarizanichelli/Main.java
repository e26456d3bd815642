package it.evnetor.dizionarizanichelli;

import it.velreto.icolib.IcoActivity;

/**
 * The main activity of the app.
 * All of its behaviour comes from {@link IcoActivity}.
 */
public class Main extends IcoActivity {
}
