package GarleVia;

import static jcuda.jcublas.JCublas2.*;
import static jcuda.jcublas.cublasPointerMode.*;
import static jcuda.runtime.JCuda.*;
import static jcuda.runtime.cudaMemcpyKind.cudaMemcpyDeviceToDevice;

import jcuda.Pointer;
import jcuda.Sizeof;
import jcuda.jcublas.cublasHandle;

/**
 * Matrix and vector operations implemented with JCuda and JCublas2.
 * Contains methods for matrix multiplication, matrix inversion,
 * vector sum, vector copy and scalar multiplication.
 */
public class JCublas2Matrix {
	/**
	 * Inverts the square matrix A in place using CUBLAS function calls.
	 *
	 * @param handle handle to the cublas library context.
	 * @param n dimension of the square matrix
	 * @param A host array holding the matrix data
	 */
	public static void invertMatrix(cublasHandle handle,  int  n, float A[]){
		// Initialize device data.
		Pointer dA = new Pointer();
		// Host array A is read in column-major order with leading dimension n. The byte count n *
		// n * Sizeof.FLOAT is computed in int, so n must stay at or below 23170 (23170 * 23170 * 4
		// = 2147395600 still fits).
		cudaMalloc(dA, n * n * Sizeof.FLOAT);
		cublasSetMatrix(n, n, Sizeof.FLOAT, Pointer.to(A), n, dA, n);
		//Invert matrix.
		invertMatrix(handle, n, dA);
		//Transfer inverted values back to host array.
		cublasGetMatrix(n, n, Sizeof.FLOAT, dA, n, Pointer.to(A), n);
		cudaFree(dA);
	}
	
	/**
	 * Inverts the square matrix on the device in place using CUBLAS function calls.
	 *
	 * @param handle handle to the cublas library context.
	 * @param n dimension of the square matrix
	 * @param dA device pointer to matrix object data
	 */
	public static void invertMatrix(cublasHandle handle,  int  n, Pointer dA){
		//Perform LU factorization.
		int[] pivots = cudaSgetrfSquare(handle, n, dA);

		//Invert the LU factorization
		cudaSgetri(handle, n, dA, pivots);
	}
	
	/**
	 * Returns a pointer to the element of the matrix A 
	 * with the given offset.
	 *
	 * @param A matrix A
	 * @param floatOffset offset for array indexing.
	 * @return the pointer A shifted by floatOffset elements
	 */
	private static Pointer at(Pointer A, int floatOffset)
	{
		// Offsets count floats, not bytes. Element (row r, column c) of a column-major matrix with
		// n rows is at c * n + r, so offset 5 is byte 20.
		return A.withByteOffset(floatOffset * Sizeof.FLOAT);
	}
	
	/**
	 * <pre>
	 * Returns a new array with the pivot vector for the LU-factorization of the matrix A (in place).
	 * Parallel, unoptimized version with a lot of cublasSger calls.
	 * </pre>
	 * @param handle handle to the cublas library context.
	 * @param n dimension of the square matrix
	 * @param dA device pointer to the matrix
	 * @return pivot vector
	 */
	private static int[] cudaSgetrfSquare(cublasHandle handle, int n, Pointer dA)
	{
		// Pivots start as the identity so rows that never swap record themselves. Entries are
		// 0-based row indices, read later by cudaSgetri.
		int[] pivots = new int[n];
		for (int i = 0 ; i < n ; i++)
		{
			pivots[i] = i;
		}
		// All scalars here are host pointers, so the handle must be in host pointer mode.
		Pointer minusOne = Pointer.to(new float[] { -1.0f });
		float[] hostA = new float[] { 0.0f };
		Pointer AColStart = null;
		Pointer hostPtrA = Pointer.to(hostA);

		// compute LU-factorization
		for (int i = 0; i < n - 1; i++)
		{
			// Diagonal element (i, i) in column-major order. The loop stops at n - 2 because the
			// last column has no entries below the diagonal.
			AColStart = at(dA, i * n + i);
			int[] idx_arr = {0};
			// cublasIsamax returns a 1-based position within the n - i entries from the diagonal
			// down.
			cublasIsamax(handle, n - i, AColStart, 1, Pointer.to(idx_arr));
			// Convert to an absolute 0-based row: i = 2 with result 1 gives row 2, the diagonal
			// itself.
			int idx = (i - 1) + idx_arr[0];
			if (idx != i)
			{
				pivots[i] = idx;
				// Stride n walks along a row, so this swaps whole rows idx and i across all n
				// columns, including multipliers stored in earlier columns.
				cublasSswap(handle, n, at(dA, idx), n, at(dA, i), n);

			}
			// The pivot is read after the swap. A zero pivot makes the reciprocal infinite.
			cublasGetVector(1, Sizeof.FLOAT, AColStart, 1, hostPtrA, 1);
			hostA[0] = 1.0f / hostA[0];
			// Scaling the entries below the diagonal by 1 / pivot turns them into the L
			// multipliers, stored in place. L's unit diagonal is implicit.
			cublasSscal(handle, n - i - 1, hostPtrA, at(AColStart, 1), 1);
			// Rank-1 update of the trailing block at (i + 1, i + 1): subtract the multipliers
			// (stride 1) times the pivot row right of the diagonal (stride n).
			cublasSger(handle, n - i - 1, n - i - 1, minusOne, at(AColStart, 1), 1, at(AColStart, n), n, at(AColStart, n + 1), n);
		}

		return pivots;
	}

	/**
	 * <pre>
	 * Computes the inverse (in place) of a matrix A which was previously LU-factorized with the pivot vector pivots.
	 * Parallel, but not optimal unoptimized version with a lot of cublasSgemv calls.
	 * </pre>
	 * @param handle handle to the cublas library context.
	 * @param n dimension of the square matrix
	 * @param dA device pointer to the LU-factorized matrix
	 * @param pivots the pivot vector 
	 */
	private static void cudaSgetri(cublasHandle handle, int n, Pointer dA, int[] pivots)
	{
		// Invert the upper triangle U first. The strictly lower part still holds the L multipliers
		// afterwards.
		cudaStrtri(handle,n,dA);
		Pointer tempMem = new Pointer();
		// Holds one column of multipliers, and column 0 has the most (n - 1). For n = 1 this
		// allocates zero bytes and the loop is skipped.
		cudaMalloc(tempMem, (n - 1) * Sizeof.FLOAT);
		Pointer zero = Pointer.to(new float[] { 0.0f });
		Pointer one = Pointer.to(new float[] { 1.0f });
		Pointer minusOne = Pointer.to(new float[] { -1.0f });

		// solve for the inverse column by column, from the last column backwards
		for (int i = n - 1; i > 0; i--)
		{
			// Element (i, i - 1), where the multipliers below the diagonal of column i - 1 begin.
			Pointer ATemp1 = at(dA, (i - 1) * n + i);
			// Save the multipliers before they are zeroed. The gemv reads only the first n - i of
			// them.
			cudaMemcpy(tempMem, ATemp1, (n - 1) * Sizeof.FLOAT, cudaMemcpyDeviceToDevice);
			// Clear the multipliers so column i - 1 holds only its inverse-U part before the
			// update.
			cublasSscal(handle, n - i, zero, ATemp1, 1);
			// Column i - 1 -= columns i..n-1 times the saved multipliers (0 = no transpose). Those
			// columns are already final, which is why the loop runs from the last column
			// backwards.
			cublasSgemv(handle, 0, n, n - i, minusOne, at(dA, i * n), n, tempMem, 1, one, at(dA, (i - 1) * n), 1);
		}
		cudaFree(tempMem);
		// swap columns
		for (int i = n - 1; i >= 0; i--)
		{
			// Row swaps from the factorization become column swaps on the inverse, undone in the
			// reverse of the order they were made.
			if (i != pivots[i])
			cublasSswap(handle, n, at(dA, i * n), 1, at(dA, pivots[i] * n), 1);
		}
	}

	/**
	 * <pre>
	 * Inverts a square upper triangular matrix in place.
	 * A parallel, but non-optimal version.
	 * </pre>
	 * @param handle handle to the cublas library context.
	 * @param n dimension of the square matrix
	 * @param dA device pointer to the matrix
	 */
	private static void cudaStrtri(cublasHandle handle, int n, Pointer dA)
	{
		Pointer tmpPtr = null;
		float[] hostA = new float[] { 0.0f };
		Pointer hostPtrA = Pointer.to(hostA);

		// Columns go left to right because column i uses the leading i x i block, which already
		// holds the inverted columns 0..i-1.
		for (int i = 0; i < n; i++)
		{
			tmpPtr = at(dA, i * n);
			// Replace the diagonal entry with its reciprocal. A zero diagonal gives infinity.
			cublasGetVector(1, Sizeof.FLOAT, at(tmpPtr, i), 1, hostPtrA, 1);
			hostA[0] = 1.0f / hostA[0];
			cublasSetVector(1, Sizeof.FLOAT, hostPtrA, 1, at(tmpPtr, i), 1);
			// Flip the sign so the scale below multiplies by -1 / u(i, i).
			hostA[0] = -hostA[0];

			// Upper (1), no transpose (0), non-unit diagonal (0): multiply the part of column i
			// above the diagonal by the inverse built so far. For i = 0 the length is 0 and
			// nothing changes.
			cublasStrmv(handle, 1, 0, 0, i, dA, n, tmpPtr, 1);
			cublasSscal(handle, i, hostPtrA, tmpPtr, 1);
		}
	}
	
//------------------------------------------------------------Matrix Multiplication------------------------------------------------------------------------------------------	
	
	/**
	 * Method for matrix multiplication using CUBLAS/BLAS function calls.
	 * This method multiplies matrix A of size a_row X a_col, with 
	 * matrix B of size a_col X b_col and saves the result in
	 * matrix C of size a_row X b_col
	 *
	 * @param handle handle to the cublas library context.
	 * @param a_row number of rows in matrix A (column major)
	 * @param a_col number of columns in matrix A or 
	 * 			number of rows in matrix B
	 * @param b_col number of columns in matrix B
	 * @param A host array holding data for matrix A
	 * @param B host array holding data for matrix B
	 * @param C host array for result matrix storage
	 * @see jcuda.jcublas.JCublas2#cublasSgemm(cublasHandle, int, int, int, int, int, Pointer, Pointer, int, Pointer, int, Pointer, Pointer, int)
	 */
	static void multiply(cublasHandle handle, int a_row, int a_col, int b_col, float A[], float B[], float C[]){

		// Initialize device data.
		Pointer dA = new Pointer(); 
		Pointer dB = new Pointer();
		Pointer dC = new Pointer();

		// Allocate memory on the device.
		cudaMalloc(dA, a_row * a_col * Sizeof.FLOAT);
		cudaMalloc(dB, a_col * b_col * Sizeof.FLOAT);
		cudaMalloc(dC, a_row * b_col * Sizeof.FLOAT);

		// Copy host data to device -- matrices.
		cublasSetVector(a_row * a_col, Sizeof.FLOAT, Pointer.to(A), 1, dA, 1);
		cublasSetVector(a_col * b_col, Sizeof.FLOAT, Pointer.to(B), 1, dB, 1);

		//Compute dC = dA * dB.
		Pointer beta = Pointer.to( new float[]{0.0f});
		Pointer alpha = Pointer.to( new float[]{1.0f});
		// Column-major with no transposes, so the leading dimensions are the row counts a_row,
		// a_col and a_row. Beta 0 means dC's uninitialized contents are not read. For example, 2x3
		// times 3x4 uses 6, 12 and 8 floats.
		cublasSgemm(handle,  0, 0, a_row, b_col, a_col, alpha, dA, a_row, dB, a_col, beta, dC, a_row);

		//Copy result back to host array C.
		cublasGetVector(a_row * b_col, Sizeof.FLOAT, dC, 1, Pointer.to(C), 1);

		//Clean up.
		cudaFree(dA);
		cudaFree(dB);
		cudaFree(dC);

	}
	
	/**
	 * Method for matrix multiplication using CUBLAS/BLAS function calls.
	 * This method multiplies matrix A of size a_row X a_col, with 
	 * matrix B of size a_col X b_col and saves the result in
	 * matrix C of size a_row X b_col
	 *
	 * @param a_row number of rows in matrix A (column major)
	 * @param a_col number of columns in matrix A or 
	 * 			number of rows in matrix B
	 * @param b_col number of columns in matrix B
	 * @param A host array holding data for matrix A
	 * @param B host array holding data for matrix B
	 * @param C host array for result matrix storage
	 * @see JCublas2Matrix#multiply(cublasHandle, int, int, int, float[], float[], float[])
	 */
	public static void multiply(int a_row, int a_col, int b_col, float A[], float B[], float C[]){

		//Initialize cublas library.
		cublasHandle handle = new cublasHandle();
		// A new handle is created and destroyed on every call. Pass a handle to the other overload
		// to reuse one.
		cublasCreate(handle);

		multiply(handle, a_row, a_col, b_col, A, B, C);

		cublasDestroy(handle);
	}
	
//----------------------------------------------------Matrix Vector Operations.-------------------------------------------------------------------------------------------
	
	/**
	 * Method for sum vector using CUBLAS/BLAS function calls.
	 * This methods sums the absolute values of the elements in a vector
	 *
	 * @param handle handle to the cublas library context.
	 * @param a_row number of elements in vector A
	 * @param A host array holding data for vector A
	 * @return the sum
	 * @see jcuda.jcublas.JCublas2#cublasSasum(cublasHandle, int, Pointer, int, Pointer)
	 */
	static float sumVector(cublasHandle handle, int a_row, float A[])
	{
		
		float ret[] = new float[1];
		
		// Initialize device data.
		Pointer dA = new Pointer(); 
		Pointer dB = new Pointer();

		// Allocate memory on the device.
		cudaMalloc(dA, a_row * Sizeof.FLOAT);
		cudaMalloc(dB, 1 * Sizeof.FLOAT);

		// Copy host data to device -- matrices.
		cublasSetVector(a_row, Sizeof.FLOAT, Pointer.to(A), 1, dA, 1);
		// The zero written here is overwritten by cublasSasum.
		cublasSetVector(1, Sizeof.FLOAT, Pointer.to(ret), 1, dB, 1);

		// Device mode is needed because the result pointer dB is device memory. Switching back
		// afterwards always leaves the handle in host mode, which the other methods need for their
		// host scalars.
		cublasSetPointerMode(handle, CUBLAS_POINTER_MODE_DEVICE);
		// Sums absolute values, so {1, -2, 3} gives 6.
		cublasSasum( handle, a_row, dA, 1, dB);
		cublasSetPointerMode(handle, CUBLAS_POINTER_MODE_HOST);

		//Copy result back to host array ret.
		cublasGetVector(1, Sizeof.FLOAT, dB, 1, Pointer.to(ret), 1);

		//Clean up.
		cudaFree(dA);
		cudaFree(dB);
		
		return ret[0];
	}
	
	/**
	 * Sums the first a_row elements of vector A on the host.
	 *
	 * @param a_row number of elements to sum
	 * @param A host array holding data for vector A
	 * @return the sum
	 */
	public static float sumVector(int a_row, float A[])
	{
		// Unlike the handle overload, this adds signed values: {1, -2, 3} gives 2. Only the first
		// a_row entries are read, and a_row of 0 returns 0.
		float ret = 0;
		
		for(int ii = 0; ii < a_row;ii++){
			ret += A[ii];
		}
		
		
		return ret;
	}
	
	/**
	 * Method for copy vector using CUBLAS/BLAS function calls.
	 * This methods copies the elements in vector A to vector B
	 *
	 * @param handle handle to the cublas library context.
	 * @param row number of rows
	 * @param col number of columns
	 * @param A host array holding the source data
	 * @param B host array receiving the copied data
	 * @see jcuda.jcublas.JCublas2#cublasScopy(cublasHandle, int, Pointer, int, Pointer, int)
	 */
	static void copyVector(cublasHandle handle, int row, int col, float A[],float B[])
	{
		
		// Initialize device data.
		Pointer dA = new Pointer(); 
		Pointer dB = new Pointer();
		
		// A row x col matrix treated as one flat vector.
		int n = row * col;

		// Allocate memory on the device.
		cudaMalloc(dA, n * Sizeof.FLOAT);
		cudaMalloc(dB, n * Sizeof.FLOAT);

		// Copy host data to device -- matrices.
		cublasSetVector(n, Sizeof.FLOAT, Pointer.to(A), 1, dA, 1);
		// B's old contents are uploaded but fully overwritten by the copy, so B ends equal to the
		// first n values of A.
		cublasSetVector(n, Sizeof.FLOAT, Pointer.to(B), 1, dB, 1);

		cublasScopy(handle, n, dA, 1, dB, 1);

		//Copy result back to host array B.
		cublasGetVector(n, Sizeof.FLOAT, dB, 1, Pointer.to(B), 1);

		//Clean up.
		cudaFree(dA);
		cudaFree(dB);
		
	}

	/**
	 * Method for copy vector using CUBLAS/BLAS function calls.
	 * This methods copies the elements in vector A to vector B
	 *
	 * @param row number of rows
	 * @param col number of columns
	 * @param A host array holding the source data
	 * @param B host array receiving the copied data
	 * @see JCublas2Matrix#copyVector
	 */
	public static void copyVector(int row, int col, float A[], float B[])
	{
		//Initialize cublas library.
		cublasHandle handle = new cublasHandle();
		cublasCreate(handle);
		
		copyVector(handle, row, col, A, B);

		cublasDestroy(handle);
	}
	
	/**
	 * Method for vector scalar multiplication using CUBLAS/BLAS function calls.
	 * This methods multiplies the elements in a vector by a scalar
	 *
	 * @param handle handle to the cublas library context.
	 * @param length number of elements in vector A
	 * @param alpha array holding the scalar factor
	 * @param A host array holding data for vector A
	 * @see jcuda.jcublas.JCublas2#cublasSscal(cublasHandle, int, Pointer, Pointer, int)
	 */
	static void multScalarMatrix(cublasHandle handle, int length,  float alpha[], float A[])
	{
		// Initialize device data.
		Pointer dA = new Pointer(); 

		// Allocate memory on the device.
		cudaMalloc(dA, length * Sizeof.FLOAT);

		// Copy host data to device -- matrices.
		cublasSetVector(length, Sizeof.FLOAT, Pointer.to(A), 1, dA, 1);

		// alpha is a host pointer, so the handle must be in host pointer mode. Only alpha[0] is
		// used.
		cublasSscal( handle, length, Pointer.to(alpha), dA, 1);

		//Copy result back to host array A.
		cublasGetVector(length, Sizeof.FLOAT, dA, 1, Pointer.to(A), 1);

		//Clean up.
		cudaFree(dA);
		
	}

	/**
	 * Method for vector scalar multiplication using CUBLAS/BLAS function calls.
	 * This methods multiplies the elements in a vector by a scalar
	 *
	 * @param length number of elements in vector C
	 * @param alpha the scalar factor
	 * @param C host array holding data for vector C
	 * @see JCublas2Matrix#multScalarMatrix
	 */
	public static void multScalarMatrix(int length, float alpha, float C[])
	{
		//Initialize cublas library.
		cublasHandle handle = new cublasHandle();
		cublasCreate(handle);
		
		// Wrap the scalar in a one-element array so it can be passed as a host pointer.
		float alp[] = new float[1];
		alp[0] = alpha;
		
		multScalarMatrix(handle, length, alp, C);

		cublasDestroy(handle);
	}
	
}//class JCublas2Matrix
