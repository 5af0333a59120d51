/*
 * Defines an abstract factory for views, dialogs, widgets, colours, icons and styles, reached
 * through a single static instance. A concrete subclass registers itself just by being
 * constructed, and getInstance then returns it to callers such as the save-file flow, which asks
 * it for a save dialog. Every creation method is abstract, so what each returns depends wholly on
 * the subclass. The only shared logic is the message lookup with its key fallback.
 */
package net.dalvavo.jomt.jutil;

import app.diagram.FileChooser;
import app.diagram.Graphics;
import app.diagram.MessageBundles;
import app.diagram.Node;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Image;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.dalvavo.dd.di.Diagram;
import net.dalvavo.golf.widget.FileChooserDialog;
import net.dalvavo.golf.widget.IconImage;
import net.dalvavo.golf.widget.ListView;
import net.dalvavo.golf.widget.ScrollPanel;
import net.dalvavo.golf.widget.ToolbarItem;
import net.dalvavo.golf.widget.TreeView;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.golf.widget.WidgetContainer;
import net.dalvavo.golf.widget.WidgetFont;
import net.dalvavo.golf.widget.WidgetLabel;
import net.dalvavo.golf.widget.WidgetMenuItem;
import net.dalvavo.golf.widget.WidgetPanel;
import net.dalvavo.golf.widget.WidgetPoint;
import net.dalvavo.jmodel.MenuModel;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.StyledElement;
import net.dalvavo.jmodel.ToolItem;
import net.dalvavo.jomt.jview.DocumentView;
import net.dalvavo.jomt.jview.IconLayoutHost;
import net.dalvavo.jomt.jview.Dialogs;
import net.dalvavo.jomt.jview.ToolIconMarker;
import net.dalvavo.notation.mindmap.MMDiagram;

import org.eclipse.uml2.uml.Element;

public abstract class ViewFactory {

  /**
   * Holds the most recently constructed factory; constructing a second subclass replaces the
   * first.
   */
  private static ViewFactory instance;

  /**
   * Registration happens when this superclass constructor runs, which is before the subclass's
   * field initializers and constructor body.
   */
  public ViewFactory() {
    instance = this;
  }

  /**
   * Fails with NullPointerException and the message Not initialized until some subclass has been
   * constructed.
   */
  public static ViewFactory getInstance() {
    Objects.requireNonNull(instance, "Not initialized");
    return instance;
  }

  public abstract DocumentView createDiagramView();

  public abstract DocumentView createViewWithProperties(Map<String, String> properties);

  public abstract DocumentView createNamedView(String name, boolean isEditable);

  public abstract DocumentView createTitledView(String title);

  public abstract DocumentView createPrintView();

  public abstract DocumentView createPageView();

  public abstract DocumentView createPreviewView();

  public abstract Dialogs createMessageDialogs();

  public abstract ToolbarItem createToolbarItem(WidgetContainer toolbar, String messageLabel, boolean z);

  public abstract WidgetContainer createToolbar();

  /**
   * FileSaver passes the start directory and the title Save Dialog. It then adds an extension
   * filter, sets the selected file, calls showDialog and reads the selected file, so the returned
   * dialog must support all of these.
   */
  public abstract FileChooserDialog createSaveDialog(String dir, String title);

  public abstract FileChooserDialog createOwnedDialog(Dialog ownerDialog, String title, String message);

  public abstract FileChooserDialog createConfirmDialog(String title, String message);

  public abstract WidgetLabel createLabel(String label);

  public abstract WidgetMenuItem createMenuItem(MenuModel rootMenu);

  public abstract WidgetPanel createDiagramPanel(Diagram diagramView);

  public abstract WidgetPoint createPoint(int w, int h);

  public abstract IconLayoutHost createFrame(WidgetContainer content);

  public abstract WidgetColor createRgbColor(int red, int green, int blue);

  public abstract WidgetColor createArgbColor(int alpha, int red, int green, int blue);

  public abstract WidgetColor createRectWidget(RectPresentation rectShape);

  public abstract IconImage createIcon(String activityNodeIcon);

  public abstract IconImage createImageIcon(Image b);

  public abstract IconImage createByteImageIcon(byte[] image);

  public abstract TreeView createTreeView();

  public abstract WidgetColor createTextField(String spec);

  public abstract InputStream readResource(WidgetFont font, String windowTitle, InputStream url);

  public abstract ScrollPanel createScrollPane(WidgetContainer diagramView);

  /**
   * The eleven numbered slots take no arguments and each returns a WidgetColor; what each one
   * yields is left to the subclass.
   */
  public abstract WidgetColor createSlot1();

  public abstract WidgetColor createSlot2();

  public abstract WidgetColor createSlot3();

  public abstract WidgetColor createSlot4();

  public abstract WidgetColor createSlot5();

  public abstract WidgetColor createSlot6();

  public abstract WidgetColor createSlot7();

  public abstract WidgetColor createSlot8();

  public abstract WidgetColor createSlot9();

  public abstract WidgetColor createSlot10();

  public abstract WidgetColor createSlot11();

  public abstract ListView createListView(Graphics g2);

  public abstract WidgetColor createMarginWidget(int left, int down, int selectionBg, int m);

  public abstract IconImage createNamedIcon(String path);

  public abstract FileChooser createFileChooser();

  public abstract WidgetColor createColor(Color color);

  public abstract WidgetColor createScaledBounds(WidgetColor regionSize, float baseHeight, float ratio);

  public abstract Node createTextNode();

  public abstract Node createDefaultStyle();

  public abstract Node createHighlightStyle();

  public abstract Node createPresentationStyle(Presentation aPresentation);

  public abstract Node createSelectionStyle(Presentation aPresentation);

  public abstract Node createElementStyle(StyledElement element);

  public abstract Node createBorderStyle(StyledElement element);

  public abstract DocumentView createMindMapView(MMDiagram diagram);

  public abstract ToolIconMarker createMindMapLayout(WidgetContainer bar, List<ToolItem> tools,
      ToolItem currentTool,
      MMDiagram diagram);

  public abstract WidgetPanel createElementPanel(Element nodeElement, String markerName);

  public abstract DocumentView createPrintDialogView(WidgetContainer printPageRenderer);

  public abstract DocumentView createExportDialogView(WidgetContainer renderable);

  public abstract DocumentView createSettingsView();

  /**
   * Looks the key up in the shared message bundle and falls back to the key itself when the lookup
   * returns null, so a missing text shows as its key rather than null.
   */
  protected static String getValue(String key) {
    String value = MessageBundles.getBundle().getString(key);
    return (value == null) ? key : value;
  }
}
