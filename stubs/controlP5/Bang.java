// Stand-in for the controlP5 GUI library: a bang, a button that sends its event when pressed.
package controlP5;

import processing.core.PApplet;

public class Bang extends Controller<Bang> {

  int pressedFrame = -10;

  Bang(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  void press(float mx, float my) {
    pressedFrame = cp5.app.frameCount;
    cp5.broadcast(this);
  }

  void draw(PApplet app) {
    app.noStroke();
    app.fill(app.frameCount - pressedFrame < 5 ? colorActive : FOREGROUND);
    app.rect(x, y, width, height);
    super.draw(app);
  }
}
