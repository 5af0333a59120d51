package app.diagram;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Finds the feature a class uses for a general feature.
 */
public final class FeatureLookup {
    private FeatureLookup() {
    }

    /**
     * The feature itself when the class has it, else the class's feature of the same name (one
     * that redefines it), else the feature unchanged.
     */
    public static EStructuralFeature find(EClass eClass, EStructuralFeature feature) {
        // The test covers inherited features too, so a feature from a supertype is returned as it
        // is.
        if (eClass.getEAllStructuralFeatures().contains(feature)) {
            return feature;
        }
        // When no feature has that name, the given feature comes back, so the result is null only
        // when feature is null.
        EStructuralFeature named = eClass.getEStructuralFeature(feature.getName());
        return named != null ? named : feature;
    }
}
