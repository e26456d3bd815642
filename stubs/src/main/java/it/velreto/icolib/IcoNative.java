package it.velreto.icolib;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the native engine, the C library that drives icolib in the real product and that
// is not in this repository. It has only the entry points that IcoApp calls: it is started once
// the main frame is up and it keeps, in order, every IcoMsg posted to it. No screens, no answers:
// whoever plays the engine's part (tests, Launch) reads the messages and calls the toolkit itself.

public class IcoNative {

  public static boolean started = false;
  public static final List<IcoMsg> received = new ArrayList<IcoMsg>();

  public static synchronized void iNative_Start() { started = true; }

  public static synchronized void iNative_PostIcoCmd(IcoMsg msg) { received.add(msg); }
}
