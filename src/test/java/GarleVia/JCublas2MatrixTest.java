/*
 * Checks the JCublas2Matrix helpers on small column-major float arrays: in-place inversion, both
 * directly and by multiplying back to the identity, then multiply, copyVector, multScalarMatrix
 * and both forms of sumVector.
 */
package GarleVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import jcuda.jcublas.cublasHandle;

import org.junit.Test;

/** Matrices are column-major, as cuBLAS stores them. */
public class JCublas2MatrixTest {

	@Test
	public void invertMatrix() {
		float[] a = { 4, 2, 7, 6 };
		JCublas2Matrix.invertMatrix(new cublasHandle(), 2, a);
		// {4, 2, 7, 6} is [[4, 7], [2, 6]] with determinant 10, so its inverse [[0.6, -0.7],
		// [-0.2, 0.4]] reads 0.6, -0.2, -0.7, 0.4 by columns.
		assertArrayEquals(new float[] { 0.6f, -0.2f, -0.7f, 0.4f }, a, 1e-5f);

		// a zero first pivot: rows must be swapped
		float[] m = { 0, 1, 3, 2, 1, 0, 1, 0, 1 };
		float[] inv = m.clone();
		JCublas2Matrix.invertMatrix(new cublasHandle(), 3, inv);
		float[] product = new float[9];
		JCublas2Matrix.multiply(3, 3, 3, inv, m, product);
		assertArrayEquals(new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 }, product, 1e-5f);
	}

	@Test
	public void multiplyCopyScaleSum() {
		float[] c = new float[2];
		// A is [[1, 2, 3], [4, 5, 6]]; times (1, 1, 2) that gives 1 + 2 + 6 = 9 and 4 + 5 + 12 =
		// 21.
		JCublas2Matrix.multiply(2, 3, 1, new float[] { 1, 4, 2, 5, 3, 6 }, new float[] { 1, 1, 2 }, c);
		assertArrayEquals(new float[] { 9, 21 }, c, 0f);

		float[] v = { 1, -2, 3, 0 };
		float[] copy = new float[4];
		JCublas2Matrix.copyVector(2, 2, v, copy);
		assertArrayEquals(v, copy, 0f);

		JCublas2Matrix.multScalarMatrix(3, 2f, v);
		assertArrayEquals(new float[] { 2, -4, 6, 0 }, v, 0f);
		// Over the first three entries, the form without a handle sums with sign, 2 - 4 + 6 = 4,
		// while the handle form sums absolute values, 2 + 4 + 6 = 12.
		assertEquals(4f, JCublas2Matrix.sumVector(3, v), 0f);
		assertEquals(12f, JCublas2Matrix.sumVector(new cublasHandle(), 3, v), 0f);
	}
}
