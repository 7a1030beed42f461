// Stand-in for the controlP5 GUI library: what every controller has; T is the controller's own type.
package controlP5;

import processing.core.PApplet;

public class Controller<T> {

  static final int BACKGROUND = 0xFF123A5C;
  static final int FOREGROUND = 0xFF2A7DB0;

  final ControlP5 cp5;
  final String name;
  float x, y, value;
  int width, height;
  int colorActive = 0xFF3FB5E8;
  boolean labelVisible = true;

  Controller(ControlP5 cp5, String name) {
    this.cp5 = cp5;
    this.name = name;
  }

  @SuppressWarnings("unchecked")
  T self() {
    return (T) this;
  }

  public T setPosition(float x, float y) {
    this.x = x;
    this.y = y;
    return self();
  }

  public T setWidth(int width) {
    this.width = width;
    return self();
  }

  public T setHeight(int height) {
    this.height = height;
    return self();
  }

  public T setSize(int width, int height) {
    setWidth(width);
    return setHeight(height);
  }

  public T setValue(float value) {
    this.value = value;
    cp5.broadcast(this);
    return self();
  }

  public T setColorActive(int color) {
    colorActive = color;
    return self();
  }

  public T setLabelVisible(boolean visible) {
    labelVisible = visible;
    return self();
  }

  public String name() {
    return name;
  }

  public float value() {
    return value;
  }

  boolean inside(float mx, float my) {
    return mx >= x && mx < x + width && my >= y && my < y + height;
  }

  void press(float mx, float my) {
  }

  /**
   * The caption is the name exactly as written; controlP5 by default shows caption labels in upper
   * case in its own font.
   */
  void draw(PApplet app) {
    if (labelVisible) {
      app.fill(255);
      app.textSize(10);
      app.text(name, x, y + height + 12);
    }
  }
}
