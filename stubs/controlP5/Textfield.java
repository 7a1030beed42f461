// Stand-in for the controlP5 GUI library: a one-line text field that takes the typed keys while it has the focus.
package controlP5;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PFont;

public class Textfield extends Controller<Textfield> {

  PFont font;
  int color = 0xFFFFFFFF;
  boolean focus;
  String text = "";

  Textfield(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public Textfield setFont(PFont font) {
    this.font = font;
    return this;
  }

  public Textfield setFocus(boolean focus) {
    this.focus = focus;
    return this;
  }

  public Textfield setColor(int color) {
    this.color = color;
    return this;
  }

  public Textfield setValue(String text) {
    this.text = text;
    cp5.broadcast(this);
    return this;
  }

  public String getText() {
    return text;
  }

  void type(char key) {
    if (!focus) {
      return;
    }
    if (key == PConstants.BACKSPACE) {
      text = text.substring(0, Math.max(0, text.length() - 1));
    } else if (key >= ' ' && key != PConstants.CODED && key != PConstants.DELETE) {
      text = text + key;
    }
  }

  void draw(PApplet app) {
    app.noStroke();
    app.fill(BACKGROUND);
    app.rect(x, y, width, height);
    app.fill(color);
    if (font != null) {
      app.textFont(font);
    }
    app.text(text + (focus && app.frameCount / 20 % 2 == 0 ? "_" : ""), x + 4, y + height / 2f + 4);
    super.draw(app);
  }
}
