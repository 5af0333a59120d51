package app.diagram;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class DiagramController extends MouseAdapter implements KeyListener {

    private final DiagramCanvas canvas;
    private ElementView selection;

    public DiagramController(DiagramCanvas canvas) {
        this.canvas = canvas;
    }

    public void select(ElementView view) {
        selection = view;
    }

    public ElementView getSelection() {
        return selection;
    }

    public void press(Point2D p, int modifiersEx) {
    }

    public void drag(Point2D p, int modifiersEx) {
    }

    public void release(Point2D p, int modifiersEx) {
    }

    public void stepSelection(Direction direction) {
    }

    public void editLabel(ElementView view, String text) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        press(e.getPoint(), e.getModifiersEx());
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        drag(e.getPoint(), e.getModifiersEx());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        release(e.getPoint(), e.getModifiersEx());
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }
}
