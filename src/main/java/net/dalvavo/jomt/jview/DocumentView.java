/*
 * A view that is bound to a file and has a settable title.
 */
package net.dalvavo.jomt.jview;

import java.io.File;

public interface DocumentView {

    public File getFile();

    public void setTitle(String title);

}
