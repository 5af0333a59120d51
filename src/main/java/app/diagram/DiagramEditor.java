package app.diagram;

import app.diagram.domain.StandaloneEditingDomain;

import java.io.File;
import java.io.IOException;

import net.dalvavo.dd.dc.DCPackage;
import net.dalvavo.dd.dg.DGPackage;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.Diagram;
import net.dalvavo.jomt.jview.MessageDialogs;
import net.dalvavo.model.extension.ExtensionPackage;
import net.dalvavo.notation.NotationPackage;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * One open diagram file: its model in an editing domain, its views, the canvas showing them and
 * the controller working on them. Needs no window.
 */
public class DiagramEditor {

    static {
        // The model packages register themselves by namespace URI when first touched.
        Object[] packages = {DCPackage.eINSTANCE, DIPackage.eINSTANCE, DGPackage.eINSTANCE, NotationPackage.eINSTANCE,
                ExtensionPackage.eINSTANCE};
        // Runs once per class load, before any editor is opened.
        ViewAdapters.register();
    }

    private File file;
    private final Resource resource;
    private final Diagram diagram;
    private final StandaloneEditingDomain domain;
    private final DiagramLayout layout;
    private final DiagramCanvas canvas;
    private final DiagramController controller;

    /** Loads the diagram file and builds its views, canvas and controller. */
    public static DiagramEditor open(File file) throws IOException {
        SwingViewFactory.install();
        StandaloneEditingDomain domain = new StandaloneEditingDomain();
        ResourceSet resourceSet = domain.getResourceSet();
        // The "*" key maps every file extension to XMI, so files load whatever their name ends in.
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
        resourceSet.getAdapterFactories().add(new ViewAdapters.LayouterFactory());
        Resource resource = resourceSet.createResource(URI.createFileURI(file.getAbsolutePath()));
        resource.load(null);
        // Only the first Diagram among the resource's top-level contents is used.
        Diagram diagram = (Diagram) EcoreUtil.getObjectByType(resource.getContents(), DIPackage.Literals.DIAGRAM);
        if (diagram == null) {
            throw new IOException("No diagram in " + file);
        }
        return new DiagramEditor(file, domain, resource, diagram);
    }

    protected DiagramEditor(File file, StandaloneEditingDomain domain, Resource resource, Diagram diagram) {
        this.file = file;
        this.domain = domain;
        this.resource = resource;
        this.diagram = diagram;
        AppContext.projectManager.setCurrentProject(new AppContext.Project(file));
        // Only the first editor creates the log; later editors keep the existing one.
        if (AppContext.log == null) {
            AppContext.log = new MessageDialogs(null);
        }
        layout = new DiagramLayout(diagram);
        layout.setEditingDomain(domain);
        resource.eAdapters().add(new ViewerNotifier(domain));
        layout.updateGridVisibility();
        // The initial refresh must stay before the flush below, or its layout changes would become
        // undoable.
        layout.refresh();
        // The first layout is part of the opened file, not an edit.
        domain.getCommandStack().flush();
        canvas = new DiagramCanvas(this);
        controller = new DiagramController(canvas);
        canvas.addMouseListener(controller);
        canvas.addMouseMotionListener(controller);
        canvas.addKeyListener(controller);
    }

    /**
     * Runs the command on the domain's command stack, the shape graphics following their shapes,
     * then brings the views up to date and repaints.
     */
    public void execute(Command command) {
        GraphicFollower follower = new GraphicFollower(diagram);
        // The follow-up is computed after the user's command has run and is appended to the same
        // compound, so one undo reverts both together.
        CompoundCommand edit = new CompoundCommand(command.getLabel()) {
            @Override
            public void execute() {
                super.execute();
                Command follow = follower.createCommand(domain);
                // A null or non-executable follow-up is skipped and leaves only the user's command
                // in the compound.
                if (follow != null && follow.canExecute()) {
                    appendAndExecute(follow);
                }
            }
        };
        edit.append(command);
        // A command that cannot execute is dropped without reaching the stack; the views are still
        // refreshed below.
        if (edit.canExecute()) {
            domain.getCommandStack().execute(edit);
        }
        refresh();
    }

    /** Makes the views follow the model and repaints. */
    public void refresh() {
        layout.refresh();
        canvas.repaint();
    }

    /** Writes the diagram to the file, which the editor then stands for. */
    public void saveAs(File target) throws IOException {
        // The URI is switched before saving, so if the save throws, the resource points at the
        // target while the file and current project stay on the old one.
        resource.setURI(URI.createFileURI(target.getAbsolutePath()));
        resource.save(null);
        file = target;
        AppContext.projectManager.setCurrentProject(new AppContext.Project(target));
    }

    public File getFile() {
        return file;
    }

    public Resource getResource() {
        return resource;
    }

    public Diagram getDiagram() {
        return diagram;
    }

    public TransactionalEditingDomain getDomain() {
        return domain;
    }

    public DiagramLayout getLayout() {
        return layout;
    }

    public DiagramCanvas getCanvas() {
        return canvas;
    }

    public DiagramController getController() {
        return controller;
    }
}
