/*
 * Dense row-major double matrix with static helpers for identity, equality and multiplication.
 * multiply wraps multiplyDouble, and the array constructor adopts its result without copying.
 */
package welroren.secsignersigg;

public class Matrix {
	public static final double[][] IDENTITY = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };

	public double[][] data;
	protected int rows;
	protected int cols;

	public Matrix(int mrows, int mcols) {
		this.rows = mrows;
		this.cols = mcols;
		data = new double[rows][cols];
	}

	/**
	 * Adopts the given array itself, so later changes to it show in this matrix. An empty outer
	 * array fails at in[0], and ragged rows are rejected.
	 */
	public Matrix(double[][] in) {
		this.rows = in.length;
		this.cols = in[0].length;
		for (int i = 0; i < rows; i++) {
			if (in[i].length != cols) {
				throw new IllegalArgumentException("All rows must have the same length.");
			}
		}
		data = in;
	}

	/**
	 * Widens each float into a fresh double array, so the source array is not shared.
	 */
	public Matrix(float[][] in) {
		this.rows = in.length;
		this.cols = in[0].length;
		data = new double[rows][cols];
		for (int i = 0; i < rows; i++) {
			if (in[i].length != cols) {
				throw new IllegalArgumentException("All rows must have the same length.");
			} else {
				for (int j = 0; j < cols; j++) {
					data[i][j] = in[i][j];
				}
			}
		}
	}

	public static Matrix identity(int n) {
		Matrix ret = new Matrix(n, n);
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				if (i == j) {
					ret.set(i, j, 1D);
				} else {
					ret.set(i, j, 0D);
				}
			}
		}

		return ret;
	}

	/**
	 * Compares shapes row by row and values with exact ==, so 0.1+0.2 and 0.3 count as different.
	 */
	public static boolean sameValues(double[][] matrix1, double[][] matrix2) {
		if (matrix1.length != matrix2.length) {
			return false;
		}
		for (int i = 0; i < matrix1.length; i++) {
			if (matrix1[i].length != matrix2[i].length) {
				return false;
			}
			for (int j = 0; j < matrix1[i].length; j++) {
				if (matrix1[i][j] != matrix2[i][j]) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * Copies every row into new storage, then lets the adopting constructor take that copy.
	 */
	public Matrix copy() {
		double[][] d = new double[rows][cols];

		for (int i = 0; i < rows; i++) {
			System.arraycopy(data[i], 0, d[i], 0, cols);
		}

		return new Matrix(d);
	}

	/**
	 * x selects the row and y the column.
	 */
	public void set(int x, int y, double value) {
		data[x][y] = value;
	}

	public static Matrix multiply(Matrix m1, Matrix m2) {
		double[][] dataM3 = multiplyDouble(m1.data, m2.data);
		return new Matrix(dataM3);
	}

	public static float[][] multiplyFloat(float[][] m1, float[][] m2) {
		int mbr = m1.length;
		int mbc = m1[0].length;
		int outArows = m2.length;
		int outAcols = m2[0].length;

		// Inner dimensions must agree: a 2x3 times a 3x2 gives a 2x2, each cell summing three
		// products.
		if (mbc != outArows) {
			throw new ArithmeticException("cant multiply matrices when they are not concatenated");
		}

		float[][] c = new float[mbr][outAcols];

		for (int i = 0; i < mbr; i++) {
			float[] ai = m1[i];
			float[] ci = c[i];

			for (int j = 0; j < outAcols; j++) {
				float s = 0;

				for (int k = 0; k < mbc; k++) {
					s += ai[k] * m2[k][j];
				}

				ci[j] = s;
			}
		}

		return c;
	}

	public static double[][] multiplyDouble(double[][] m1, double[][] m2) {
		int mbr = m1.length;
		int mbc = m1[0].length;
		int outArows = m2.length;
		int outAcols = m2[0].length;

		// Same row-by-column product as multiplyFloat, in double precision. m1[0] and m2[0] must
		// exist.
		if (mbc != outArows) {
			throw new ArithmeticException("cant multiply matrices when they are not concatenated");
		}

		double[][] c = new double[mbr][outAcols];

		for (int i = 0; i < mbr; i++) {
			double[] ai = m1[i];
			double[] ci = c[i];

			for (int j = 0; j < outAcols; j++) {
				double s = 0;

				for (int k = 0; k < mbc; k++) {
					s += ai[k] * m2[k][j];
				}

				ci[j] = s;
			}
		}

		return c;
	}

	@Override
	public String toString() {
		// Each row ends with a trailing ", " before its newline.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.rows; i++) {
			for (int j = 0; j < this.cols; j++) {
				sb.append(data[i][j]).append(", ");
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
