// Stand-in for the controlP5 GUI library: a toggle, 0 or 1; mode 100 draws it as a two-sided switch.
package controlP5;

import processing.core.PApplet;

public class Toggle extends Controller<Toggle> {

  int mode;

  Toggle(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public Toggle setValue(boolean on) {
    return setValue(on ? 1 : 0);
  }

  public Toggle setMode(int mode) {
    this.mode = mode;
    return this;
  }

  void press(float mx, float my) {
    setValue(value == 0);
  }

  void draw(PApplet app) {
    app.noStroke();
    app.fill(mode == 100 || value == 0 ? BACKGROUND : colorActive);
    app.rect(x, y, width, height);
    if (mode == 100) {
      app.fill(value == 0 ? FOREGROUND : colorActive);
      app.rect(value == 0 ? x + width / 2f : x, y, width / 2f, height);
    }
    super.draw(app);
  }
}
