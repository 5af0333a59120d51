package net.dalvavo.golf.model;

import org.eclipse.emf.edit.provider.IDisposable;

/** Base of every element view: it can be disposed. */
public interface DisposableView extends IDisposable {
}
