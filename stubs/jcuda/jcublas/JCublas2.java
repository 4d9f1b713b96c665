/*
 * Stand-in for JCublas2 (cuBLAS through JCuda), which needs an NVIDIA GPU.
 * Each routine computes on the host what cuBLAS defines: column-major
 * matrices with leading dimensions, vectors with increments, alpha and beta
 * read from host pointers, 1-based result of cublasIsamax, the result of
 * cublasSasum written to host or device memory as the handle's pointer mode
 * says (the wrong kind fails, as the real library crashes). Only the routines
 * GarleVia.JCublas2Matrix calls are here.
 */
package jcuda.jcublas;

import jcuda.Pointer;
import jcuda.Sizeof;

public class JCublas2 {
	private static final int CUBLAS_STATUS_SUCCESS = 0;

	public static int cublasCreate(cublasHandle handle) {
		return CUBLAS_STATUS_SUCCESS;
	}

	public static int cublasDestroy(cublasHandle handle) {
		return CUBLAS_STATUS_SUCCESS;
	}

	public static int cublasSetPointerMode(cublasHandle handle, int mode) {
		handle.pointerMode = mode;
		return CUBLAS_STATUS_SUCCESS;
	}

	public static int cublasSetVector(int n, int elemSize, Pointer x, int incx, Pointer y, int incy) {
		// elemSize is ignored and elements are copied as floats, unlike cuBLAS, which copies
		// elemSize bytes. A nonpositive increment is not rejected, though cuBLAS returns an
		// invalid-value status for it.
		for (int i = 0; i < n; i++)
			y.setFloat(i * incy, x.getFloat(i * incx));
		return CUBLAS_STATUS_SUCCESS;
	}

	public static int cublasGetVector(int n, int elemSize, Pointer x, int incx, Pointer y, int incy) {
		return cublasSetVector(n, elemSize, x, incx, y, incy);
	}

	public static int cublasSetMatrix(int rows, int cols, int elemSize, Pointer A, int lda, Pointer B, int ldb) {
		for (int c = 0; c < cols; c++)
			cublasSetVector(rows, elemSize, A.withByteOffset((long) elemSize * c * lda), 1, B.withByteOffset((long) elemSize * c * ldb), 1);
		return CUBLAS_STATUS_SUCCESS;
	}

	public static int cublasGetMatrix(int rows, int cols, int elemSize, Pointer A, int lda, Pointer B, int ldb) {
		return cublasSetMatrix(rows, cols, elemSize, A, lda, B, ldb);
	}

	public static int cublasIsamax(cublasHandle handle, int n, Pointer x, int incx, Pointer result) {
		int best = 0;
		for (int i = 1; i < n; i++)
			if (Math.abs(x.getFloat(i * incx)) > Math.abs(x.getFloat(best * incx)))
				best = i;
		result.setInt(0, n > 0 ? best + 1 : 0);
		return CUBLAS_STATUS_SUCCESS;
	}

	public static int cublasSswap(cublasHandle handle, int n, Pointer x, int incx, Pointer y, int incy) {
		for (int i = 0; i < n; i++) {
			float t = x.getFloat(i * incx);
			x.setFloat(i * incx, y.getFloat(i * incy));
			y.setFloat(i * incy, t);
		}
		return CUBLAS_STATUS_SUCCESS;
	}

	public static int cublasScopy(cublasHandle handle, int n, Pointer x, int incx, Pointer y, int incy) {
		return cublasSetVector(n, Sizeof.FLOAT, x, incx, y, incy);
	}

	public static int cublasSscal(cublasHandle handle, int n, Pointer alpha, Pointer x, int incx) {
		for (int i = 0; i < n; i++)
			x.setFloat(i * incx, alpha.getFloat(0) * x.getFloat(i * incx));
		return CUBLAS_STATUS_SUCCESS;
	}

	public static int cublasSasum(cublasHandle handle, int n, Pointer x, int incx, Pointer result) {
		float sum = 0;
		for (int i = 0; i < n; i++)
			sum += Math.abs(x.getFloat(i * incx));
		if (result.isDevice() != (handle.pointerMode == cublasPointerMode.CUBLAS_POINTER_MODE_DEVICE))
			throw new IllegalArgumentException("result pointer does not match the pointer mode");
		result.setFloat(0, sum);
		return CUBLAS_STATUS_SUCCESS;
	}

	/** A = alpha x y^T + A, A being m x n. */
	public static int cublasSger(cublasHandle handle, int m, int n, Pointer alpha, Pointer x, int incx, Pointer y,
			int incy, Pointer A, int lda) {
		for (int c = 0; c < n; c++)
			for (int r = 0; r < m; r++)
				A.setFloat(r + c * lda, A.getFloat(r + c * lda)
						+ alpha.getFloat(0) * x.getFloat(r * incx) * y.getFloat(c * incy));
		return CUBLAS_STATUS_SUCCESS;
	}

	/** Element (r, c) of op(A): A itself for trans 0, its transpose otherwise. */
	private static float op(Pointer A, int lda, int trans, int r, int c) {
		return trans == 0 ? A.getFloat(r + c * lda) : A.getFloat(c + r * lda);
	}

	/** y = alpha op(A) x + beta y, A being m x n. */
	public static int cublasSgemv(cublasHandle handle, int trans, int m, int n, Pointer alpha, Pointer A, int lda,
			Pointer x, int incx, Pointer beta, Pointer y, int incy) {
		int rows = trans == 0 ? m : n, cols = trans == 0 ? n : m;
		float[] out = new float[rows];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++)
				out[r] += op(A, lda, trans, r, c) * x.getFloat(c * incx);
			out[r] = alpha.getFloat(0) * out[r] + beta.getFloat(0) * y.getFloat(r * incy);
		}
		for (int r = 0; r < rows; r++)
			y.setFloat(r * incy, out[r]);
		return CUBLAS_STATUS_SUCCESS;
	}

	/** x = op(A) x, A being n x n triangular: fill mode 1 upper, 0 lower; diag 1 unit, 0 not. */
	public static int cublasStrmv(cublasHandle handle, int uplo, int trans, int diag, int n, Pointer A, int lda,
			Pointer x, int incx) {
		float[] out = new float[n];
		for (int r = 0; r < n; r++)
			for (int c = 0; c < n; c++) {
				int sr = trans == 0 ? r : c, sc = trans == 0 ? c : r;
				if (uplo == 1 ? sr > sc : sr < sc)
					continue;
				float a = sr == sc && diag == 1 ? 1 : op(A, lda, trans, r, c);
				out[r] += a * x.getFloat(c * incx);
			}
		for (int r = 0; r < n; r++)
			x.setFloat(r * incx, out[r]);
		return CUBLAS_STATUS_SUCCESS;
	}

	/** C = alpha op(A) op(B) + beta C, C being m x n and k the inner dimension. */
	public static int cublasSgemm(cublasHandle handle, int transa, int transb, int m, int n, int k, Pointer alpha,
			Pointer A, int lda, Pointer B, int ldb, Pointer beta, Pointer C, int ldc) {
		for (int c = 0; c < n; c++)
			for (int r = 0; r < m; r++) {
				float sum = 0;
				for (int i = 0; i < k; i++)
					sum += op(A, lda, transa, r, i) * op(B, ldb, transb, i, c);
				C.setFloat(r + c * ldc, alpha.getFloat(0) * sum + beta.getFloat(0) * C.getFloat(r + c * ldc));
			}
		return CUBLAS_STATUS_SUCCESS;
	}
}
