// Stand-in for the controlP5 GUI library: the event that a controller sends to the sketch's controlEvent().
package controlP5;

public class ControlEvent {

  final Controller<?> controller;

  ControlEvent(Controller<?> controller) {
    this.controller = controller;
  }

  public boolean isController() {
    return true;
  }

  public Controller<?> controller() {
    return controller;
  }
}
