/*
 * Stand-in for JCuda's jcuda.runtime.JCuda (no GPU here): device memory is a
 * Java array, so allocation, release and copies happen on the host.
 */
package jcuda.runtime;

import jcuda.Pointer;
import jcuda.Sizeof;

public class JCuda {
	public static final int cudaSuccess = 0;

	public static int cudaMalloc(Pointer devPtr, long size) {
		devPtr.allocate(size);
		return cudaSuccess;
	}

	public static int cudaFree(Pointer devPtr) {
		devPtr.allocate(-1);
		return cudaSuccess;
	}

	public static int cudaMemcpy(Pointer dst, Pointer src, long count, int cudaMemcpyKind_kind) {
		for (int i = 0; i < count / Sizeof.FLOAT; i++)
			dst.setFloat(i, src.getFloat(i));
		return cudaSuccess;
	}
}
