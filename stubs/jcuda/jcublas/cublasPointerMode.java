/* Stand-in for JCublas's jcuda.jcublas.cublasPointerMode: where scalar results are written. */
package jcuda.jcublas;

public class cublasPointerMode {
	public static final int CUBLAS_POINTER_MODE_HOST = 0;
	public static final int CUBLAS_POINTER_MODE_DEVICE = 1;
}
