// Stand-in for the controlP5 GUI library, which no registry here serves: only what yes_pde calls.
package controlP5;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

public class ControlP5 {

  final PApplet app;
  final List<Controller<?>> controllers = new ArrayList<Controller<?>>();
  Method controlEvent;
  Controller<?> pressed;

  public ControlP5(PApplet app) {
    this.app = app;
    try {
      // Events reach the sketch only through a public controlEvent(ControlEvent); controlP5 also
      // calls a sketch method, or sets a field, named like the controller, which this stub never
      // does.
      controlEvent = app.getClass().getMethod("controlEvent", ControlEvent.class);
    } catch (NoSuchMethodException e) {
      controlEvent = null;
    }
    app.registerMethod("draw", this);
    app.registerMethod("mouseEvent", this);
    app.registerMethod("keyEvent", this);
  }

  <C extends Controller<C>> C add(C c) {
    controllers.add(c);
    return c;
  }

  public Slider addSlider(String name) {
    return add(new Slider(this, name));
  }

  public Toggle addToggle(String name) {
    return add(new Toggle(this, name));
  }

  public Toggle addToggle(String name, int x, int y, int w, int h) {
    return addToggle(name).setPosition(x, y).setSize(w, h);
  }

  public Textfield addTextfield(String name) {
    return add(new Textfield(this, name));
  }

  public Bang addBang(String name, int x, int y, int w, int h) {
    return add(new Bang(this, name)).setPosition(x, y).setSize(w, h);
  }

  public <C> C get(Class<C> type, String name) {
    return type.cast(controller(name));
  }

  public Controller<?> controller(String name) {
    for (Controller<?> c : controllers) {
      if (c.name().equals(name)) {
        return c;
      }
    }
    return null;
  }

  void broadcast(Controller<?> c) {
    if (controlEvent == null) {
      return;
    }
    try {
      controlEvent.invoke(app, new ControlEvent(c));
    } catch (InvocationTargetException e) {
      e.getCause().printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }

  public void draw() {
    app.pushStyle();
    for (Controller<?> c : controllers) {
      c.draw(app);
    }
    app.popStyle();
  }

  public void mouseEvent(MouseEvent e) {
    if (e.getAction() == MouseEvent.PRESS) {
      pressed = null;
      for (Controller<?> c : controllers) {
        boolean inside = c.inside(e.getX(), e.getY());
        if (c instanceof Textfield) {
          ((Textfield) c).setFocus(inside);
        }
        if (inside) {
          pressed = c;
          c.press(e.getX(), e.getY());
        }
      }
    } else if (e.getAction() == MouseEvent.DRAG && pressed instanceof Slider) {
      pressed.press(e.getX(), e.getY());
    }
  }

  public void keyEvent(KeyEvent e) {
    if (e.getAction() != KeyEvent.PRESS) {
      return;
    }
    for (Controller<?> c : controllers) {
      if (c instanceof Textfield) {
        ((Textfield) c).type(e.getKey());
      }
    }
  }
}
