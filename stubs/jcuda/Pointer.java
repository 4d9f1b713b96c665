/*
 * Stand-in for JCuda's jcuda.Pointer (the real one needs an NVIDIA GPU and
 * native libraries, which no machine here has). "Device" and host memory are
 * both plain Java arrays; a pointer is an array and a byte offset into it,
 * and knows whether cudaMalloc made it (device) or Pointer.to (host).
 */
package jcuda;

public class Pointer {
	private Object array;
	private long byteOffset;
	private boolean device;

	public Pointer() {
	}

	private Pointer(Object array, long byteOffset, boolean device) {
		this.array = array;
		this.byteOffset = byteOffset;
		this.device = device;
	}

	public static Pointer to(float[] values) {
		return new Pointer(values, 0, false);
	}

	public static Pointer to(int[] values) {
		return new Pointer(values, 0, false);
	}

	public Pointer withByteOffset(long byteOffset) {
		return new Pointer(array, this.byteOffset + byteOffset, device);
	}

	/** Used by the stand-in runtime: points this pointer at new zeroed memory, or at none. */
	public void allocate(long bytes) {
		// The new memory starts zeroed here, whereas cudaMalloc leaves it uninitialised.
		array = bytes < 0 ? null : new float[(int) (bytes / Sizeof.FLOAT)];
		byteOffset = 0;
		device = true;
	}

	public boolean isDevice() {
		return device;
	}

	private int index(int i) {
		return (int) (byteOffset / Sizeof.FLOAT) + i;
	}

	/** Used by the stand-in runtime: the i-th float from this pointer. */
	public float getFloat(int i) {
		return ((float[]) array)[index(i)];
	}

	public void setFloat(int i, float value) {
		((float[]) array)[index(i)] = value;
	}

	public void setInt(int i, int value) {
		((int[]) array)[index(i)] = value;
	}
}
