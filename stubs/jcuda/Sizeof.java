/* Stand-in for JCuda's jcuda.Sizeof: the sizes the project uses. */
package jcuda;

public class Sizeof {
	public static final int FLOAT = 4;
}
