/*
 * Declares the application class, which adds no members and inherits all behavior from IcoApp.
 */
package it.evnetor.dizionarizanichelli;

import it.velreto.icolib.IcoApp;

public class App extends IcoApp {

}
