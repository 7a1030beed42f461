// Stand-in for the controlP5 GUI library: a slider, upright when taller than wide.
package controlP5;

import processing.core.PApplet;

public class Slider extends Controller<Slider> {

  float min = 0, max = 1;
  int tickMarks;
  int sliderMode;

  Slider(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public Slider setRange(float min, float max) {
    this.min = min;
    this.max = max;
    return this;
  }

  public Slider setNumberOfTickMarks(int tickMarks) {
    this.tickMarks = tickMarks;
    value = snap(value);
    return this;
  }

  public Slider setSliderMode(int sliderMode) {
    this.sliderMode = sliderMode;
    return this;
  }

  public Slider setValue(float value) {
    return super.setValue(snap(value));
  }

  float snap(float v) {
    v = PApplet.constrain(v, min, max);
    if (tickMarks > 1) {
      float step = (max - min) / (tickMarks - 1);
      v = min + Math.round((v - min) / step) * step;
    }
    return v;
  }

  boolean upright() {
    return height > width;
  }

  void press(float mx, float my) {
    float share = upright() ? (y + height - my) / height : (mx - x) / width;
    setValue(min + share * (max - min));
  }

  /**
   * No value label is drawn, unlike controlP5's slider, which shows its value next to the bar.
   */
  void draw(PApplet app) {
    float share = (value - min) / (max - min);
    float from = sliderMode == 0 ? 0 : Math.max(0, share - 0.1f);
    app.noStroke();
    app.fill(BACKGROUND);
    app.rect(x, y, width, height);
    app.fill(FOREGROUND);
    if (upright()) {
      app.rect(x, y + height * (1 - share), width, height * (share - from));
    } else {
      app.rect(x + width * from, y, width * (share - from), height);
    }
    app.stroke(255);
    for (int i = 0; i < tickMarks; i++) {
      float at = tickMarks > 1 ? (float) i / (tickMarks - 1) : 0;
      if (upright()) {
        app.line(x + width, y + height * (1 - at), x + width + 4, y + height * (1 - at));
      } else {
        app.line(x + width * at, y + height, x + width * at, y + height + 4);
      }
    }
    super.draw(app);
  }
}
