/*
 * Stand-in for the JCudaSamplesUtils helper of the JCuda samples, which is not
 * served as a package: only the method Test.test uses.
 */
package GarleVia;

import java.util.Random;

public class JCudaSamplesUtils {
	/** Returns n random floats in [0, 1). */
	public static float[] createRandomFloatData(int n) {
		Random random = new Random();
		float[] x = new float[n];
		for (int i = 0; i < n; i++)
			x[i] = random.nextFloat();
		return x;
	}
}
