/*
 * Stand-in for EMF Transaction's editing domain. The only EMF Transaction on Maven Central
 * (1.1.0) cannot create its own TransactionalEditingDomain outside a running Eclipse platform:
 * its lock class needs the OSGi plug-in to be started. This small domain implements the same
 * interfaces on a plain AdapterFactoryEditingDomain, runs commands on a BasicCommandStack and
 * registers its resource set so that TransactionUtil.getEditingDomain(..) and
 * AdapterFactoryEditingDomain.getEditingDomainFor(..) find it. It has no transactions:
 * runExclusive simply runs the runnable on the caller's thread.
 */
package app.diagram.domain;

import java.util.Map;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.transaction.ExceptionHandler;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.RunnableWithResult;
import org.eclipse.emf.transaction.TransactionalCommandStack;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.TransactionalEditingDomainImpl;

public class StandaloneEditingDomain extends AdapterFactoryEditingDomain implements TransactionalEditingDomain {

    private String id = "app.diagram.EditingDomain";

    public StandaloneEditingDomain() {
        this(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE), new ResourceSetImpl());
    }

    public StandaloneEditingDomain(AdapterFactory adapterFactory, ResourceSet resourceSet) {
        super(adapterFactory, new Stack(), resourceSet);
        ((TransactionalEditingDomainImpl.FactoryImpl) TransactionalEditingDomain.Factory.INSTANCE).mapResourceSet(this);
        resourceSet.eAdapters().add(new EditingDomainProvider(this));
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public void setID(String id) {
        this.id = id;
    }

    /**
     * Listeners are dropped and never called, unlike EMF Transaction, which notifies them around
     * each commit.
     */
    @Override
    public void addResourceSetListener(ResourceSetListener listener) {
    }

    @Override
    public void removeResourceSetListener(ResourceSetListener listener) {
    }

    @Override
    public Object runExclusive(Runnable read) {
        read.run();
        return read instanceof RunnableWithResult ? ((RunnableWithResult) read).getResult() : null;
    }

    @Override
    public void yield() {
    }

    @Override
    public RunnableWithResult createPrivilegedRunnable(Runnable runnable) {
        return new RunnableWithResult.Impl() {
            @Override
            public void run() {
                runnable.run();
            }
        };
    }

    @Override
    public void dispose() {
        ((TransactionalEditingDomainImpl.FactoryImpl) TransactionalEditingDomain.Factory.INSTANCE).unmapResourceSet(this);
    }

    /** The domain's command stack: a plain undoable stack that ignores the transaction options. */
    public static class Stack extends BasicCommandStack implements TransactionalCommandStack {
        private ExceptionHandler handler;

        @Override
        public void execute(Command command, Map options) {
            execute(command);
        }

        @Override
        public void setExceptionHandler(ExceptionHandler handler) {
            this.handler = handler;
        }

        @Override
        public ExceptionHandler getExceptionHandler() {
            return handler;
        }
    }
}
