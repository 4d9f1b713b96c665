/* Stand-in for JCublas's jcuda.jcublas.cublasHandle: the stand-in library keeps only its pointer mode. */
package jcuda.jcublas;

public class cublasHandle {
	int pointerMode = cublasPointerMode.CUBLAS_POINTER_MODE_HOST;
}
