package app.diagram;

import java.io.File;

import net.dalvavo.jomt.jview.Dialogs;

/** Application-wide services, set by the start of the program. */
public final class AppContext {

    /** Shows messages and asks questions. */
    public static Dialogs log;

    public static final ProjectManager projectManager = new ProjectManager();

    private AppContext() {
    }

    /** Knows the open project. */
    public static class ProjectManager {

        /**
         * Null until setCurrentProject is called.
         */
        private Project currentProject;

        public Project getCurrentProject() {
            return currentProject;
        }

        public void setCurrentProject(Project project) {
            currentProject = project;
        }
    }

    /** An open project and the file it is stored in. */
    public static class Project {

        public final File file;

        public Project(File file) {
            this.file = file;
        }
    }
}
