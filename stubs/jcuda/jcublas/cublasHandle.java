/* Stand-in for JCublas's jcuda.jcublas.cublasHandle: the stand-in library keeps no context. */
package jcuda.jcublas;

public class cublasHandle {
}
