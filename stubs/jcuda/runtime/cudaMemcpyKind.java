/* Stand-in for JCuda's jcuda.runtime.cudaMemcpyKind: the kind the project uses. */
package jcuda.runtime;

public class cudaMemcpyKind {
	public static final int cudaMemcpyDeviceToDevice = 3;
}
