/*
 * Stand-in for JCuda's jcuda.Pointer (the real one needs an NVIDIA GPU and
 * native libraries, which no machine here has). "Device" and host memory are
 * both plain Java arrays; a pointer is an array and a byte offset into it.
 */
package jcuda;

public class Pointer {
	private Object array;
	private long byteOffset;

	public Pointer() {
	}

	private Pointer(Object array, long byteOffset) {
		this.array = array;
		this.byteOffset = byteOffset;
	}

	public static Pointer to(float[] values) {
		return new Pointer(values, 0);
	}

	public static Pointer to(int[] values) {
		return new Pointer(values, 0);
	}

	public Pointer withByteOffset(long byteOffset) {
		return new Pointer(array, this.byteOffset + byteOffset);
	}

	/** Used by the stand-in runtime: points this pointer at new zeroed memory, or at none. */
	public void allocate(long bytes) {
		array = bytes < 0 ? null : new float[(int) (bytes / Sizeof.FLOAT)];
		byteOffset = 0;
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
