package DortaVio;

import java.security.AlgorithmParameters;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/**
 * The parameters of the named elliptic curves, by curve number (0 P-256, 1 P-384, 2 P-521).
 */
class EcCurves {

    public static ECParameterSpec getCurveSpec(int curve) throws Exception {
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec(EncodedEcPoint.curveLabel(curve)));
        return parameters.getParameterSpec(ECParameterSpec.class);
    }

    public static ECParameterSpec parameterSpec(int curve) throws Exception {
        return getCurveSpec(curve);
    }
}
