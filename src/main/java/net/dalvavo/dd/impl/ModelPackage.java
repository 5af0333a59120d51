package net.dalvavo.dd.impl;

import java.util.Arrays;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Base of the model packages: each builds its classes in code with EcoreFactory and registers
 * itself in EPackage.Registry.INSTANCE under its nsURI, so XMI files naming that URI load.
 * Supertypes are listed with the dd.di (or dd.dg) root first, so inherited feature ids stay
 * stable along the first supertype, as EMF expects for bidirectional references.
 */
public abstract class ModelPackage extends EPackageImpl {

    private static final EcoreFactory ECORE = EcoreFactory.eINSTANCE;

    protected ModelPackage(String nsURI, String prefix, Factory factory) {
        // The EPackageImpl constructor taking an nsURI also registers the package under that URI.
        super(nsURI, factory);
        setName(prefix);
        setNsPrefix(prefix);
        setNsURI(nsURI);
    }

    protected EClass cls(String name, Class<?> type, boolean isAbstract, EClass... supers) {
        EClass c = ECORE.createEClass();
        c.setName(name);
        // With no type the class stays dynamic, and the factory builds plain dynamic objects for
        // it, as for Style.
        if (type != null) {
            c.setInstanceClass(type);
        }
        c.setAbstract(isAbstract);
        c.getESuperTypes().addAll(Arrays.asList(supers));
        getEClassifiers().add(c);
        return c;
    }

    protected EAttribute attr(EClass owner, String name, EDataType type, String defaultValue) {
        EAttribute a = ECORE.createEAttribute();
        a.setEType(type);
        // A null literal means the data type's own default applies: 0.0 for doubles, false for
        // booleans, null for strings.
        a.setDefaultValueLiteral(defaultValue);
        return add(owner, a, name, false);
    }

    protected EReference ref(EClass owner, String name, EClass type, boolean containment, boolean many) {
        EReference r = ECORE.createEReference();
        r.setEType(type);
        r.setContainment(containment);
        return add(owner, r, name, many);
    }

    /** Makes {@code back} the opposite of {@code ref}; the back reference is not saved. */
    protected static void opposite(EReference ref, EReference back) {
        ref.setEOpposite(back);
        back.setEOpposite(ref);
        // Only the forward reference is saved, so the argument order decides which side is written
        // to XMI.
        back.setTransient(true);
    }

    protected EEnum eenum(String name, Class<?> type, Enumerator... values) {
        EEnum e = ECORE.createEEnum();
        e.setName(name);
        e.setInstanceClass(type);
        for (Enumerator v : values) {
            EEnumLiteral l = ECORE.createEEnumLiteral();
            l.setName(v.getName());
            // Taken from Enumerator.getValue, which for AlignmentKind is the ordinal.
            l.setValue(v.getValue());
            l.setLiteral(v.getLiteral());
            l.setInstance(v);
            e.getELiterals().add(l);
        }
        getEClassifiers().add(e);
        return e;
    }

    private static <F extends EStructuralFeature> F add(EClass owner, F f, String name, boolean many) {
        f.setName(name);
        // Many-valued features get -1 (unbounded) and others 1. The lower bound stays 0, so every
        // feature is optional.
        f.setUpperBound(many ? EStructuralFeature.UNBOUNDED_MULTIPLICITY : 1);
        owner.getEStructuralFeatures().add(f);
        return f;
    }

    /** Factory base: enumeration values are the Java enum constants, written as their literals. */
    public abstract static class Factory extends EFactoryImpl {

        @Override
        public Object createFromString(EDataType type, String value) {
            // A null value goes to EFactoryImpl. An unknown literal such as "left" finds no
            // EEnumLiteral and throws a NullPointerException here.
            if (type instanceof EEnum && value != null) {
                return ((EEnum) type).getEEnumLiteralByLiteral(value).getInstance();
            }
            return super.createFromString(type, value);
        }

        @Override
        public String convertToString(EDataType type, Object value) {
            // Enumerators are written by literal, for example CENTER as "center", which matches
            // the lookup in createFromString.
            return value instanceof Enumerator ? ((Enumerator) value).getLiteral() : super.convertToString(type, value);
        }
    }
}
